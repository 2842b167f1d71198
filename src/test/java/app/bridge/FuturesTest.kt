/*
 * Tests future-building handlers: attaching completers to holders, settling futures from a source
 * future, deferred, job or fetch, and passing values through to wrapped functions.
 */
package app.bridge

import androidx.concurrent.futures.CallbackToFutureAdapter
import callbacks.TaskCallback
import camera.CameraRegistry
import cameraapi.CompletionMapper
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.MoreExecutors
import com.google.common.util.concurrent.SettableFuture
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import output.SettableSurface
import output.SurfaceOutput
import presence.PresenceFetcher
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit

class FuturesTest {
    /**
     * getFuture calls the handler's attachCompleter at once and keeps its return value as the
     * future's tag.
     */
    private fun future(handler: PluginHandler) = CallbackToFutureAdapter.getFuture(handler)

    @Test
    fun attachCompleterStoresTheCompleterOnItsTarget() {
        val registry = CameraRegistry()
        val settable = SettableSurface()
        val output = SurfaceOutput()
        val futures = listOf(future(PluginHandler(registry, 10)), future(PluginHandler(settable, 15)),
            future(PluginHandler(output, 16)))
        val labels = listOf("CameraRepository-deinit", "SettableFuture hashCode: " + settable.hashCode(),
            "SurfaceOutputImpl close future complete")
        // A future's toString shows the tag that attachCompleter returned, so each holder's label
        // is checked here.
        for ((future, label) in futures.zip(labels)) assertTrue(future.toString().contains("tag=[$label]"))
        // Setting each stored completer to its list index proves it is the one behind the matching
        // future.
        for ((value, completer) in listOf(registry.deinitCompleter, settable.completer, output.closeCompleter).withIndex()) {
            completer!!.set(value)
        }
        assertEquals(listOf(0, 1, 2), futures.map { it.get() })
    }

    @Test
    fun attachCompleterSettlesTheCompleterAsItsSourceEnds() {
        val source = SettableFuture.create<Any?>()
        val fromFuture = future(PluginHandler(source, 12))
        source.set("frame")
        assertEquals("frame", fromFuture.get())
        val running = SettableFuture.create<Any?>()
        // Cancelling the derived future leaves the source running, so cancellation is not passed
        // back.
        future(PluginHandler(running, 12)).cancel(false)
        assertFalse(running.isCancelled)

        val deferred = CompletableDeferred<Any?>()
        val fromDeferred = future(PluginHandler(deferred, 14))
        deferred.complete(42)
        assertEquals(42, fromDeferred.get())
        val failing = CompletableDeferred<Any?>()
        val fromFailing = future(PluginHandler(failing, 14))
        failing.completeExceptionally(IllegalStateException("camera closed"))
        // The deferred's failure reaches get as an ExecutionException with the same exception as
        // cause.
        val failure = try { fromFailing.get(); null } catch (e: ExecutionException) { e.cause }
        assertEquals("camera closed", (failure as IllegalStateException).message)

        val job = Job()
        val fromJob = future(PluginHandler(job, 27))
        job.complete()
        // A plain Job has no value, so its normal end settles the future with null.
        assertNull(fromJob.get())

        val fetcher = PresenceFetcher(CoroutineScope(Dispatchers.Default)) { "present" }
        val fetched = future(PluginHandler(fetcher, 0))
        // The fetch runs on Dispatchers.Default, so get waits up to five seconds.
        assertEquals("present", fetched.get(5, TimeUnit.SECONDS))
    }

    @Test
    fun applyAndApplyFunctionHandOnToTheirTargets() {
        val taskCallback = TaskCallback({ t: Any? -> Futures.immediateFuture<Any?>("scanned $t") }, 0)
        // transformAsync gives 7 to the handler, which passes it to the TaskCallback function, so
        // the result is "scanned 7".
        val transformed = Futures.transformAsync(Futures.immediateFuture<Any?>(7),
            PluginHandler(taskCallback, 0), MoreExecutors.directExecutor())
        assertEquals("scanned 7", transformed.get())

        val mapped = ArrayList<Any?>()
        // applyFunction is expected to run the mapper on its argument and return null.
        assertNull(PluginHandler(CompletionMapper { mapped.add(it); null }, 0).applyFunction("done"))
        assertEquals(listOf("done"), mapped)
    }
}
