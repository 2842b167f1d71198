package app.bridge

import callbacks.TaskCallback
import camera.CameraRegistry
import cameraapi.CompletionMapper
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.MoreExecutors
import com.google.common.util.concurrent.SettableFuture
import coroutines.DeferredJob
import coroutines.JobHandle
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import output.SettableSurface
import output.SurfaceOutput
import presence.PresenceFetcher
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit

class FuturesTest {
    private fun completer() = SettableFuture.create<Any?>()

    @Test
    fun attachCompleterStoresTheCompleterOnItsTarget() {
        val registry = CameraRegistry()
        val settable = SettableSurface()
        val output = SurfaceOutput()
        val completers = List(3) { completer() }
        assertEquals("CameraRepository-deinit", PluginHandler(registry, 10).attachCompleter(completers[0]))
        assertEquals("SettableFuture hashCode: " + settable.hashCode(), PluginHandler(settable, 15).attachCompleter(completers[1]))
        assertEquals("SurfaceOutputImpl close future complete", PluginHandler(output, 16).attachCompleter(completers[2]))
        assertEquals(completers, listOf(registry.deinitCompleter, settable.completer, output.closeCompleter))
    }

    @Test
    fun attachCompleterSettlesTheCompleterAsItsSourceEnds() {
        val source = completer()
        val fromFuture = completer()
        PluginHandler(source, 12).attachCompleter(fromFuture)
        source.set("frame")
        assertEquals("frame", fromFuture.get())
        val running = completer()
        val cancelled = completer()
        PluginHandler(running, 12).attachCompleter(cancelled)
        cancelled.cancel(false)
        assertFalse(running.isCancelled)

        val deferred = CompletableDeferred<Any?>()
        val fromDeferred = completer()
        assertEquals("Deferred.asListenableFuture", PluginHandler(DeferredJob(deferred), 14).attachCompleter(fromDeferred))
        deferred.complete(42)
        assertEquals(42, fromDeferred.get())
        val failing = CompletableDeferred<Any?>()
        val fromFailing = completer()
        PluginHandler(DeferredJob(failing), 14).attachCompleter(fromFailing)
        failing.completeExceptionally(IllegalStateException("camera closed"))
        val failure = try { fromFailing.get(); null } catch (e: ExecutionException) { e.cause }
        assertEquals("camera closed", (failure as IllegalStateException).message)

        val job = Job()
        val fromJob = completer()
        PluginHandler(JobHandle(job), 27).attachCompleter(fromJob)
        job.complete()
        assertNull(fromJob.get())

        val fetched = completer()
        val fetcher = PresenceFetcher(CoroutineScope(Dispatchers.Default)) { "present" }
        assertEquals("FetchData for PipeCameraPresence0", PluginHandler(fetcher, 0).attachCompleter(fetched))
        assertEquals("present", fetched.get(5, TimeUnit.SECONDS))
    }

    @Test
    fun applyAndApplyFunctionHandOnToTheirTargets() {
        val taskCallback = TaskCallback({ t: Any? -> Futures.immediateFuture<Any?>("scanned $t") }, 0)
        val transformed = Futures.transformAsync(Futures.immediateFuture<Any?>(7),
            PluginHandler(taskCallback, 0), MoreExecutors.directExecutor())
        assertEquals("scanned 7", transformed.get())

        val mapped = ArrayList<Any?>()
        assertNull(PluginHandler(CompletionMapper { mapped.add(it); null }, 0).applyFunction("done"))
        assertEquals(listOf("done"), mapped)
    }
}
