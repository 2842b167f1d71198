// Stand-in for the camera device's image reader, zoom controls and bound camera.
package camera

class ImageReaderHandle {
    /** Frames the camera wrote, oldest first. */
    val images = java.util.ArrayDeque<surface.ImageFrame>()

    /** Takes the newest frame and closes the older ones. */
    fun acquireLatestImage(): surface.ImageFrame? {
        val latest = images.pollLast()
        while (images.isNotEmpty()) images.poll().close()
        return latest
    }
}

class ZoomingControls {
    var zoomRatio = 1f
        private set

    fun setZoomRatio(ratio: Float) {
        zoomRatio = ratio
    }
}

class BoundCamera(private val controls: ZoomingControls?) {
    fun cameraControls(): ZoomingControls? = controls
}
