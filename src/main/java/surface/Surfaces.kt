/*
 * Marker for frame metadata, and a callback given each surface request.
 */
package surface

interface FrameInfo

interface SurfaceProviderCallback {
    fun provideSurface(request: SurfaceRequestHandle)
}
