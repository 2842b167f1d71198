// Stand-in for the camera device's image frames and surface requests.
package surface

import android.util.Size
import android.view.Surface
import release.SurfaceResultListener
import java.util.concurrent.Executor

open class ImageFrame(private val info: FrameInfo?) : AutoCloseable {
    var closed = false

    fun imageInfo(): FrameInfo? = info

    override fun close() {
        closed = true
    }
}

class SurfaceRequestHandle(val resolution: Size) {
    var surface: Surface? = null
        private set
    private var executor: Executor? = null
    private var listener: SurfaceResultListener? = null

    fun provide(surface: Surface, executor: Executor, listener: SurfaceResultListener) {
        this.surface = surface
        this.executor = executor
        this.listener = listener
    }

    /** Ends the request: the listener hears of it on its executor. */
    fun close() {
        val listener = listener ?: return
        executor!!.execute { listener.accept(this) }
    }
}
