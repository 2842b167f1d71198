/*
 * Bridges a coroutine Deferred to a future completer; a failed or cancelled end goes through
 * TaskCallback's kind-12 handling.
 */
package deferred

import androidx.concurrent.futures.CallbackToFutureAdapter.Completer
import callbacks.TaskCallback
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.ExperimentalCoroutinesApi

/** Settles [completer] as the deferred [job] ends: its value, its cancel or its failure. */
class DeferredCompletionHandler(val completer: Completer<Any?>, val job: Deferred<*>, val kind: Int) : (Throwable?) -> Unit {
    @OptIn(ExperimentalCoroutinesApi::class)
    override fun invoke(cause: Throwable?) {
        // getCompleted is experimental and throws unless the job has completed, so it is read only
        // when the cause is null.
        if (cause == null) completer.set(job.getCompleted())
        else TaskCallback(completer, 12).invoke(cause)
    }
}
