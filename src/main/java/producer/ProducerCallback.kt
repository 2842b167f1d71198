/*
 * Other kinds ignore the cleanup; kind 5 needs a SurfaceRequestHandle target or the cast throws.
 */
package producer

import io.flutter.view.TextureRegistry.SurfaceProducer
import surface.SurfaceRequestHandle

/** Kind 5 ends the target request when the engine takes the producer's texture away. */
class ProducerCallback(val target: Any?, val kind: Int) : SurfaceProducer.Callback {
    override fun onSurfaceCleanup() {
        if (kind == 5) (target as SurfaceRequestHandle).close()
    }
}
