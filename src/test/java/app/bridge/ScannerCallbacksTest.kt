/*
 * Tests scanner callbacks: zoom reaching the bound camera's controls, results going to a sink or
 * forwarder, failure messages, and closing the scanner.
 */
package app.bridge

import camera.BoundCamera
import camera.ZoomingControls
import com.google.mlkit.vision.barcode.BarcodeScanner
import functional.ErrorCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import scanner.ScanResultSink
import scanner.ScannerCamera
import scanner.ScannerHost
import tasks.TaskResult

class ScannerCallbacksTest {
    @Test
    fun setZoomReachesTheBoundCameraControls() {
        val controls = ZoomingControls()
        val scannerCamera = ScannerCamera(BoundCamera(controls))
        val handler = PluginHandler(ScannerHost(scannerCamera), 0)
        // With a bound camera that has controls, setZoom is expected to set the ratio and return
        // true.
        assertTrue(handler.setZoom(2.5f))
        assertEquals(2.5f, controls.zoomRatio, 0f)

        scannerCamera.camera = BoundCamera(null)
        // A bound camera without controls still answers true though nothing changes; only a
        // missing camera gives false.
        assertTrue(handler.setZoom(4f))
        scannerCamera.camera = null
        assertFalse(handler.setZoom(4f))
        // Neither later call touched the first controls, so the ratio stays 2.5.
        assertEquals(2.5f, controls.zoomRatio, 0f)
    }

    @Test
    fun acceptDeliversToTheSinkOrForwarder() {
        val delivered = ArrayList<Any?>()
        PluginHandler(ScanResultSink { delivered.add("sink $it") }, 20).accept("4006381333931")
        PluginHandler(ResultForwarder { delivered.add("forwarded $it") }, 0).accept("done")
        assertEquals(listOf("sink 4006381333931", "forwarded done"), delivered)
    }

    @Test
    fun onFailureAlwaysGivesAMessage() {
        val messages = ArrayList<String>()
        val handler = PluginHandler(ErrorCallback { messages.add(it) }, 0)
        handler.onFailure(IllegalStateException("camera busy"))
        handler.onFailure(IllegalStateException())
        // A failure without a message falls back to the exception's class name.
        assertEquals(listOf("camera busy", "java.lang.IllegalStateException"), messages)
    }

    @Test
    fun onCompleteClosesTheScanner() {
        val scanner = BarcodeScanner()
        PluginHandler(scanner, 0).onComplete(TaskResult())
        assertTrue(scanner.closed)
    }
}
