/*
 * Runs a suspend fetch within a coroutine scope and hands its outcome to a future completer; the
 * reader owner only holds the frame buffer.
 */
package presence

import androidx.concurrent.futures.CallbackToFutureAdapter.Completer
import imaging.ImageBuffer
import kotlinx.coroutines.CoroutineScope

class ImageReaderOwner(val buffer: ImageBuffer)

class PresenceFetcher(val scope: CoroutineScope, val fetch: suspend () -> Any?)

/** Runs the fetch and settles [completer] with its value or its failure. */
class FetchPresenceBlock(val fetcher: PresenceFetcher, val completer: Completer<Any?>) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            // Any Throwable, coroutine cancellation included, is passed to setException.
            completer.set(fetcher.fetch())
        } catch (e: Throwable) {
            completer.setException(e)
        }
    }
}
