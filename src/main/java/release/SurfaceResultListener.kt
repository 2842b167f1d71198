/*
 * Other kinds ignore the result; kind 2 needs a Surface target or the cast throws.
 */
package release

import android.view.Surface

/** Told when a surface request ends; kind 2 releases the target Surface. */
class SurfaceResultListener(val target: Any?, val kind: Int) {
    fun accept(result: Any?) {
        if (kind == 2) (target as Surface).release()
    }
}
