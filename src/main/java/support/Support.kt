/*
 * Thin logging over android.util.Log plus a Looper setup helper.
 */
package support

import android.os.Looper
import android.util.Log

object CameraLog {
    fun debug(tag: String, message: String) {
        Log.d(tag, message)
    }

    fun warn(tag: String, message: String) {
        Log.w(tag, message)
    }

    fun isErrorEnabled(): Boolean = Log.isLoggable("CXCP", Log.ERROR)
}

object Diagnostics {
    /** Gives the calling thread a Looper when it has none. */
    fun prepare() {
        // Looper.prepare throws if the thread already has a Looper, so the check makes repeated
        // calls harmless.
        if (Looper.myLooper() == null) Looper.prepare()
    }
}
