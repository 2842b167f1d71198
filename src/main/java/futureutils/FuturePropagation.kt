/*
 * Copies one ListenableFuture's outcome into a CallbackToFutureAdapter completer on the given
 * executor: its value, its failure or its cancel; cancelling the completer's future can optionally
 * cancel the source.
 */
package futureutils

import androidx.concurrent.futures.CallbackToFutureAdapter.Completer
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor

object FuturePropagation {
    /** Settles [completer] on [executor] as [future] settles; a cancelled completer cancels [future] only when [propagateCancel]. */
    fun propagate(propagateCancel: Boolean, future: ListenableFuture<*>, completer: Completer<Any?>, executor: Executor) {
        future.addListener({
            try {
                // getDone cannot block because the listener runs only once the future is done; a
                // failure arrives wrapped in ExecutionException, so its cause is unwrapped.
                completer.set(Futures.getDone(future))
            } catch (e: ExecutionException) {
                completer.setException(e.cause ?: e)
            } catch (e: CancellationException) {
                completer.setCancelled()
            }
        }, executor)
        if (propagateCancel) {
            completer.addCancellationListener({ future.cancel(false) }, executor)
        }
    }
}
