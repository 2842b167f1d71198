/*
 * Robolectric tests of the camera paths: a provided preview surface must size the producer and
 * turn invalid after the producer is released, and the image buffer must keep only settled frames.
 */
package app.bridge

import android.util.Size
import camera.CaptureResultData
import camera.ExposureState
import camera.FocusState
import camera.ImageReaderHandle
import camera.WhiteBalanceState
import capture.CaptureFrameInfo
import imaging.ImageBuffer
import io.flutter.view.TextureRegistry.SurfaceProducer
import listeners.ImageCloseListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import presence.ImageReaderOwner
import scanner.ScannerCamera
import surface.ImageFrame
import surface.SurfaceRequestHandle

@RunWith(RobolectricTestRunner::class)
class CameraTest {
    @Test
    fun previewSurfaceIsSizedProvidedAndReleasedWithTheProducer() {
        val producer = SurfaceProducer()
        val request = SurfaceRequestHandle(Size(1280, 720))
        PluginHandler(ScannerCamera(), producer).provideSurface(request)
        assertEquals(listOf(1280, 720), listOf(producer.width, producer.height))
        val surface = producer.surface
        assertSame(surface, request.surface)
        assertTrue(surface.isValid)

        // The surface may turn invalid only after release returns, because the release can run on
        // an executor, so the loop polls for up to five seconds.
        producer.release()
        val deadline = System.currentTimeMillis() + 5000
        while (surface.isValid && System.currentTimeMillis() < deadline) Thread.sleep(10)
        assertFalse(surface.isValid)
    }

    /**
     * Exposure and white balance default to converged, so only the named state varies.
     */
    private fun frame(focus: FocusState, exposure: ExposureState = ExposureState.CONVERGED,
                      whiteBalance: WhiteBalanceState = WhiteBalanceState.CONVERGED) =
        ImageFrame(CaptureFrameInfo(CaptureResultData(focus, exposure, whiteBalance)))

    @Test
    fun onlySettledFramesAreKeptNewestFirstAtMostThree() {
        val buffer = ImageBuffer(object : ImageCloseListener {})
        val handler = PluginHandler(ImageReaderOwner(buffer), 0)
        val reader = ImageReaderHandle()
        // Settled means focus locked or passively focused with exposure and white balance
        // converged; each unsettled frame breaks one of these, and the last has no frame info.
        val settled = listOf(frame(FocusState.LOCKED_FOCUSED), frame(FocusState.PASSIVE_FOCUSED),
            frame(FocusState.LOCKED_FOCUSED), frame(FocusState.PASSIVE_FOCUSED))
        val unsettled = listOf(frame(FocusState.SCANNING), frame(FocusState.LOCKED_FOCUSED, ExposureState.SEARCHING),
            frame(FocusState.LOCKED_FOCUSED, whiteBalance = WhiteBalanceState.SEARCHING), ImageFrame(null))
        // Each call finds exactly one frame in the reader, so every frame is judged on its own.
        for ((kept, rejected) in settled.zip(unsettled)) {
            reader.images.add(kept)
            handler.onImageAvailable(reader)
            reader.images.add(rejected)
            handler.onImageAvailable(reader)
        }
        // Four settled frames reach the buffer but only three stay, newest first, so the first is
        // dropped.
        assertEquals(settled.reversed().take(3), buffer.frames.toList())
        // Only the dropped, oldest settled frame is closed; the three kept stay open.
        assertEquals(listOf(true, false, false, false), settled.map { it.closed })
        assertTrue(unsettled.all { it.closed })

        val stray = frame(FocusState.LOCKED_FOCUSED)
        reader.images.add(stray)
        // A handler built directly on the buffer is expected to close the frame it takes and leave
        // the buffer at three.
        PluginHandler(buffer, 9).onImageAvailable(reader)
        assertTrue(stray.closed)
        assertEquals(3, buffer.frames.size)
    }
}
