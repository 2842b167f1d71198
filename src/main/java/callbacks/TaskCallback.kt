package callbacks

import futures.FutureCompleter
import java.util.concurrent.CancellationException

/** [call] runs the target function; kind 12's [invoke] settles the target completer as a job ends. */
class TaskCallback(val target: Any?, val kind: Int) : (Throwable?) -> Unit {
    @Suppress("UNCHECKED_CAST")
    fun call(t: Any?): Any? = (target as (Any?) -> Any?)(t)

    override fun invoke(cause: Throwable?) {
        if (kind != 12) return
        val completer = target as FutureCompleter
        when (cause) {
            null -> completer.set(null)
            is CancellationException -> completer.cancel(false)
            else -> completer.setException(cause)
        }
    }
}
