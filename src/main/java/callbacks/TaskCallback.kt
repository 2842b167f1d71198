/*
 * One object carries a target and a kind for two callers: call treats the target as a function,
 * and invoke turns a job's end cause into a completer outcome.
 */
package callbacks

import androidx.concurrent.futures.CallbackToFutureAdapter.Completer
import java.util.concurrent.CancellationException

/** [call] runs the target function; kind 12's [invoke] settles the target completer as a job ends. */
class TaskCallback(val target: Any?, val kind: Int) : (Throwable?) -> Unit {
    @Suppress("UNCHECKED_CAST")
    fun call(t: Any?): Any? = (target as (Any?) -> Any?)(t)

    override fun invoke(cause: Throwable?) {
        // Any other kind ignores the cause and leaves the target untouched.
        if (kind != 12) return
        val completer = target as Completer<Any?>
        when (cause) {
            null -> completer.set(null)
            is CancellationException -> completer.setCancelled()
            else -> completer.setException(cause)
        }
    }
}
