/*
 * Routes many unrelated callback interfaces through one class: kind picks the behaviour, and
 * target holds the object that behaviour casts and acts on. Each interface method either ignores
 * kind and casts target to one fixed type, or switches on kind, with an else branch that covers
 * every code it does not list. The behaviours cover camera frame filtering and buffering, Flutter
 * channel replies for WebView instance creation and kiosk-mode calls, Gson-style object
 * construction, future completers, and handing surfaces to a Flutter surface producer. Apart from
 * target, the only state in the file is the single-thread executor for surface results. A handler
 * must be built with the kind and target that match the method it will receive, because a
 * mismatched target fails its cast with ClassCastException.
 */
package app.bridge

import callbacks.TaskCallback

import surface.FrameInfo
import surface.ImageFrame
import surface.SurfaceProviderCallback
import surface.SurfaceRequestHandle

import support.CameraLog
import support.Diagnostics

import android.app.ActivityManager
import android.content.Context
import android.util.Log
import android.util.Size
import android.view.Surface
import android.view.View
import android.webkit.WebStorage

import androidx.concurrent.futures.CallbackToFutureAdapter

import camera.CaptureResultData
import camera.CameraRegistry
import camera.ExposureState
import camera.FocusState
import camera.ImageAvailableListener
import camera.ImageReaderHandle
import camera.WhiteBalanceState

import capture.CaptureFrameInfo

import cameraapi.CompletionMapper

import com.google.common.util.concurrent.AsyncFunction
import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.MoreExecutors
import com.google.gson.internal.ObjectConstructor
import com.google.gson.internal.UnsafeAllocator
import com.google.gson.internal.reflect.ReflectionHelper
import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.barcode.ZoomSuggestionOptions
import com.kasirevo.app.MainActivity

import components.ComponentResolver

import container.ComponentInstance
import container.ComponentLookup

import deferred.DeferredCompletionHandler

import functional.ErrorCallback

import functions.SyncFunction

import futureutils.FuturePropagation

import helpers.ChannelHelpers

import imaging.ImageBuffer

import io.flutter.view.TextureRegistry.SurfaceProducer

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import messaging.IncomingMessageHandler
import messaging.MessageReplyHandler
import messaging.MethodHandler
import messaging.MethodInvocation

import output.SettableSurface
import output.SurfaceOutput

import presence.FetchPresenceBlock
import presence.ImageReaderOwner
import presence.PresenceFetcher

import presentation.SecondaryDisplay

import producer.ProducerCallback

import release.SurfaceResultListener

import replies.ChannelReply

import results.CallResult

import scanner.CameraNotReadyException
import scanner.ScanResultSink
import scanner.ScannerCamera
import scanner.ScannerHost

import tasks.CompleteListener
import tasks.FailureListener
import tasks.SuccessListener
import tasks.TaskResult

import views.ViewMatcher

import java.lang.reflect.Constructor
import java.lang.reflect.InvocationTargetException
import java.util.concurrent.Executors

/**
 * One thread is shared by every handler, so surface result listeners run one at a time, in the
 * order they were submitted, and never on the caller's thread.
 */
private val surfaceResultExecutor = Executors.newSingleThreadExecutor()

/** Shared callback; [kind] selects which behaviour a method applies to [target]. */
class PluginHandler(val target: Any?,
                                       val kind: Int) :
    MessageReplyHandler, IncomingMessageHandler,
    ViewMatcher, ObjectConstructor<Any?>, ImageAvailableListener, CallbackToFutureAdapter.Resolver<Any?>,
    MethodHandler, AsyncFunction<Any?, Any?>, SyncFunction, SurfaceProviderCallback, SuccessListener, FailureListener,
    CompleteListener, ZoomSuggestionOptions.ZoomCallback, ComponentResolver {

    // Ignores scannerCamera and stores only the producer as target, with kind 19. provideSurface
    // later casts target back to SurfaceProducer and does not read kind.
    constructor(scannerCamera: ScannerCamera, producer: SurfaceProducer) : this(producer, 19)

    // Kind 20 sends the value to a ScanResultSink. Every other kind casts target to
    // ResultForwarder, so a handler whose target is neither type throws here.
    override fun accept(t: Any?) {
        when (kind) {
            20 -> {
                (target as ScanResultSink).deliver(t)
            }
            else -> {
                (target as ResultForwarder).forward(t)
            }
        }
    }

    override fun apply(t: Any?): ListenableFuture<Any?> {
        // The unchecked cast assumes TaskCallback.call returns a ListenableFuture. Any other
        // return type fails later, when the caller uses the future, not at this line.
        return (target as TaskCallback).call(t) as ListenableFuture<Any?>
    }

    // Closes the scanner whatever the task's outcome. The task result is never read, so success
    // and failure end the same way.
    override fun onComplete(task: TaskResult) {
        val scanner = target as BarcodeScanner
        scanner.close();
    }

    // Sends the localized message when there is one. Otherwise it sends toString(), so the
    // callback always gets a non-null string.
    override fun onFailure(exception: Exception) {
        (target as ErrorCallback).onError(exception.localizedMessage ?: exception.toString())
    }

    // The lookup argument is ignored. The same instance held in target is returned on every call.
    override fun resolve(lookup: ComponentLookup): Any? {
        return target as ComponentInstance
    }

    // Returns false only when the camera inside the scanner camera is still null. It returns true
    // even when cameraControls() is null and no zoom is applied.
    override fun setZoom(zoom: Float): Boolean {
        val host = target as ScannerHost
        try {
            val scannerCamera = host.scannerCamera!!
            val camera = scannerCamera.camera ?: throw CameraNotReadyException()
            val controls = camera.cameraControls()
            if (controls != null) {
                controls.setZoomRatio(zoom)
            }
        } catch (ex: CameraNotReadyException) {
            // This is thrown if camera is not initialized yet.
            return false
        }
        return true
    }

    // Kind 9 handles images that arrive with no pending request: such an image is logged and
    // closed at once. Every other kind filters frames into a small buffer kept by an
    // ImageReaderOwner.
    override fun onImageAvailable(reader: ImageReaderHandle) {
        when (kind) {
            9 -> {
                target as ImageBuffer
                try {
                    // If an image is acquired, it must be closed here. Otherwise it stays held by
                    // the reader, because nothing else takes ownership of it.
                    val closeable: AutoCloseable? = reader.acquireLatestImage()
                    CameraLog.debug(
                        "CaptureNode",
                        "OnImageAvailableListener: mCurrentRequest ID = null, image.isNull = " + (closeable == null)
                    )
                    if (closeable != null) {
                        Diagnostics.prepare()
                        CameraLog.warn("CaptureNode", "Discarding ImageProxy which was inadvertently acquired: $closeable")
                        // An IllegalStateException from acquiring the image is swallowed. An image
                        // that cannot be acquired needs no cleanup in this path.
                        closeable.close()
                    }
                } catch (e: IllegalStateException) {
                }
            }
            else -> {
                val owner = target as ImageReaderOwner
                try {
                    val frame: ImageFrame? = reader.acquireLatestImage()
                    if (frame != null) {
                        val buffer: ImageBuffer = owner.buffer
                        val info: FrameInfo? = frame.imageInfo()
                        var evicted: Any? = null
                        // Only a CaptureFrameInfo carries capture metadata. A frame with any other
                        // info type gets a null result and is discarded by the check below.
                        val captureResult: CaptureResultData? =
                            if (info is CaptureFrameInfo) info.captureResult else null
                        // Only frames with settled focus, exposure and white balance are kept
                        if (captureResult == null || (captureResult.focusState() != FocusState.LOCKED_FOCUSED
                                    && captureResult.focusState() != FocusState.PASSIVE_FOCUSED
                                    || (captureResult.exposureState() != ExposureState.CONVERGED
                                    || captureResult.whiteBalanceState() != WhiteBalanceState.CONVERGED))
                        ) {
                            // A discarded frame is closed right away. For example, a frame that is
                            // PASSIVE_FOCUSED with converged white balance but unconverged
                            // exposure is closed and never buffered.
                            buffer.closeListener!!
                            frame.close()
                        } else {
                            // The buffer lock makes the size check, the eviction and the insert
                            // happen as one step. Without it, two threads could each see room and
                            // push the buffer past three frames.
                            synchronized(buffer.lock) {
                                // The newest frame goes to the front and the oldest is evicted
                                // first. With three frames held, a fourth arrival removes the
                                // oldest, and the size stays at three.
                                if (buffer.frames.size >= 3) {
                                    evicted = buffer.removeOldest()
                                }
                                buffer.frames.addFirst(frame)
                            }
                            // The evicted frame is closed outside the lock, so closing it cannot
                            // block other producers. It is closed only when the buffer has a close
                            // listener.
                            if (buffer.closeListener != null && evicted != null) {
                                (evicted as ImageFrame).close()
                            }
                        }
                    }
                } catch (e: IllegalStateException) {
                    if (CameraLog.isErrorEnabled()) {
                        Log.e("CXCP", "Failed to acquire latest image")
                    }
                }
            }
        }
    }

    // Each listed kind handles the reply for one WebView-related type's new-instance channel, and
    // the else branch covers X509Certificate. All four branches share the same rules. A List reply
    // with more than one element is reported as an error built from its first three elements. A
    // List of zero or one element, such as listOf(null), counts as success and reports nothing. A
    // reply that is not a List, null included, is reported as a connection failure on the named
    // channel.
    override fun onNewInstance(result: Any?) {
        when (kind) {
            1 -> {
                val channelName = "dev.flutter.pigeon.webview_flutter_android.WebView.pigeon_newInstance"
                val binaryMessenger = (target as NewInstanceRequest).callback
                if (result is List<*>) {
                    val error = result
                    if (error.size > 1) {
                        ChannelHelpers.reportError(
                            ChannelError(
                                error[0] as String, error[1] as String, error[2] as String?
                            ), "WebView", binaryMessenger
                        )
                    }
                } else {
                    ChannelHelpers.reportConnectionError(
                        "channel-error",
                        "Unable to establish connection on channel: '$channelName'.", "",
                        "WebView", binaryMessenger
                    )
                }
            }
            2 -> {
                val channelName = "dev.flutter.pigeon.webview_flutter_android.WebViewClient.pigeon_newInstance"
                val binaryMessenger = (target as NewInstanceRequest).callback
                if (result is List<*>) {
                    val error = result
                    if (error.size > 1) {
                        ChannelHelpers.reportError(
                            ChannelError(
                                error[0] as String, error[1] as String, error[2] as String?
                            ), "WebViewClient", binaryMessenger
                        )
                    }
                } else {
                    ChannelHelpers.reportConnectionError(
                        "channel-error",
                        "Unable to establish connection on channel: '$channelName'.", "",
                        "WebViewClient", binaryMessenger
                    )
                }
            }
            4 -> {
                val channelName = "dev.flutter.pigeon.webview_flutter_android.WebViewPoint.pigeon_newInstance"
                val binaryMessenger = (target as NewInstanceRequest).callback
                if (result is List<*>) {
                    val error = result
                    if (error.size > 1) {
                        ChannelHelpers.reportError(
                            ChannelError(
                                error[0] as String, error[1] as String, error[2] as String?
                            ), "WebViewPoint", binaryMessenger
                        )
                    }
                } else {
                    ChannelHelpers.reportConnectionError(
                        "channel-error",
                        "Unable to establish connection on channel: '$channelName'.", "",
                        "WebViewPoint", binaryMessenger
                    )
                }
            }
            else -> {
                val channelName = "dev.flutter.pigeon.webview_flutter_android.X509Certificate.pigeon_newInstance"
                val binaryMessenger = (target as NewInstanceRequest).callback
                if (result is List<*>) {
                    val error = result
                    if (error.size > 1) {
                        ChannelHelpers.reportError(
                            ChannelError(
                                error[0] as String, error[1] as String, error[2] as String?
                            ), "X509Certificate", binaryMessenger
                        )
                    }
                } else {
                    ChannelHelpers.reportConnectionError(
                        "channel-error",
                        "Unable to establish connection on channel: '$channelName'.", "",
                        "X509Certificate", binaryMessenger
                    )
                }
            }
        }
    }

    // Sets the producer callback before the size and surface are read, so the callback is in place
    // for this request. The size is applied before the surface is fetched, so the surface handed
    // over follows the requested resolution.
    override fun provideSurface(request: SurfaceRequestHandle) {
        val surfaceProducer = target as SurfaceProducer
        surfaceProducer.setCallback(ProducerCallback(request, 5))
        val size: Size = request.resolution
        surfaceProducer.setSize(size.width, size.height)
        val surface: Surface = surfaceProducer.surface
        // Every request's result listener runs on the one shared surface-result thread.
        request.provide(
            surface, surfaceResultExecutor, SurfaceResultListener(surface, 2)
        )
    }

    // Both branches read the instance identifier as the first element of the message list and
    // register a new object under that identifier. Kind 0 registers the WebStorage singleton, and
    // every other kind registers a new ProxyInstance.
    override fun onMessage(message: Any?, reply: ChannelReply) {
        when (kind) {
            0 -> {
                val api = target as WebStorageApi
                val identifier = (message as List<Any?>)[0] as Long
                // The reply uses a list envelope. Success is a one-element list holding null.
                // Failure is three elements: code, message and details. A ChannelError passes its
                // own fields through. Any other Throwable maps to its class name, its toString(),
                // and its cause plus stack trace.
                val list: List<Any?> = try {
                    (api.registrar.instanceManager as InstanceRegistry).addInstance(identifier, WebStorage.getInstance())
                    listOf(null)
                } catch (error: Throwable) {
                    if (error is ChannelError) {
                        listOf(error.code, error.errorMessage, error.details)
                    } else {
                        listOf(
                            error.javaClass.simpleName, error.toString(),
                            "Cause: " + error.cause + ", Stacktrace: " + Log.getStackTraceString(error)
                        )
                    }
                }
                // The reply is sent exactly once, on both the success and the failure path, so the
                // caller always gets an answer.
                reply.reply(list)
            }
            else -> {
                val api = target as ProxyInstanceApi
                val identifier = (message as List<Any?>)[0] as Long
                val list: List<Any?> = try {
                    (api.registrar.instanceManager as InstanceRegistry).addInstance(identifier, ProxyInstance(api))
                    listOf(null)
                } catch (error: Throwable) {
                    if (error is ChannelError) {
                        listOf(error.code, error.errorMessage, error.details)
                    } else {
                        listOf(
                            error.javaClass.simpleName, error.toString(),
                            "Cause: " + error.cause + ", Stacktrace: " + Log.getStackTraceString(error)
                        )
                    }
                }
                reply.reply(list)
            }
        }
    }

    override fun isInstanceOfAny(view: View): Boolean {
        // Returns true at the first class the view is an instance of, subclasses included. An
        // empty array returns false.
        for (clazz in target as Array<Class<*>>) if (clazz.isInstance(view)) return true
        return false
    }

    // Kind 11 serves a secondary display and accepts only transferDataToMain, which forwards the
    // raw arguments to the main channel. Every other kind handles kiosk-mode calls on the main
    // activity.
    override fun onMethodCall(call: MethodInvocation, result: CallResult) {
        when (kind) {
            11 -> {
                val display = target as SecondaryDisplay
                val arguments = call.arguments
                val method = call.method
                if (method == "transferDataToMain") {
                    Log.d("PresentationDisplay", "Transferring data to main: $arguments")
                    display.mainChannel.send(arguments)
                    result.success(null)
                } else {
                    Log.w("PresentationDisplay", "Unhandled method: $method")
                    result.notImplemented()
                }
            }
            else -> {
                val context = target as MainActivity

                when (call.method) {
                    "startKioskMode" -> {
                        try {
                            // A failure to enter or leave lock task mode is reported as
                            // KIOSK_ERROR with the exception's message. It does not escape to the
                            // channel.
                            context.startLockTask()
                            result.success(true)
                        } catch (e: Exception) {
                            result.error("KIOSK_ERROR", e.message, null)
                        }
                    }
                    "stopKioskMode" -> {
                        try {
                            context.stopLockTask()
                            result.success(true)
                        } catch (e: Exception) {
                            result.error("KIOSK_ERROR", e.message, null)
                        }
                    }
                    "isKioskModeActive" -> {
                        try {
                            val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                            // Any state other than LOCK_TASK_MODE_NONE counts as active, so both
                            // full lock and screen pinning report true. If the query throws, the
                            // reply is false, not an error.
                            result.success(am.lockTaskModeState != ActivityManager.LOCK_TASK_MODE_NONE)
                        } catch (e: Exception) {
                            result.success(false)
                        }
                    }
                    else -> {
                        result.notImplemented()
                    }
                }
            }
        }
    }

    override fun applyFunction(t: Any?): Void? {
        // The mapper's result is cast to Void?, so callers of this function only ever see null or
        // a value of that type.
        return (target as CompletionMapper).map(t) as Void?
    }

    // Kind 7 calls a no-argument constructor. Every other kind allocates the class without running
    // any constructor.
    override fun construct(): Any? {
        when (kind) {
            7 -> {
                val constructor = target as Constructor<*>
                try {
                    return constructor.newInstance()
                } catch (e: InstantiationException) {
                    throw RuntimeException(
                        "Failed to invoke constructor '" + ReflectionHelper.constructorToString(constructor) + "' with no args", e
                    )
                } catch (e: InvocationTargetException) {
                    // The cause of the InvocationTargetException is passed on in place of the
                    // wrapper, so the new RuntimeException points straight at what the constructor
                    // body threw.
                    throw RuntimeException(
                        "Failed to invoke constructor '" + ReflectionHelper.constructorToString(constructor) + "' with no args", e.cause
                    )
                } catch (e: IllegalAccessException) {
                    throw RuntimeException(
                        "Unexpected IllegalAccessException occurred (Gson 2.13.2). Certain ReflectionAccessFilter features require Java >= 9 to work correctly. If you are not using ReflectionAccessFilter, report this to the Gson maintainers.",
                        e
                    )
                }
            }
            else -> {
                val type = target as Class<*>
                try {
                    // No constructor runs here, so the new object's fields keep their JVM default
                    // values. Any failure is wrapped with a hint about how to supply a creator for
                    // the type.
                    return UnsafeAllocator.INSTANCE.newInstance(type)
                } catch (e: Exception) {
                    throw RuntimeException(
                        ("Unable to create instance of $type"
                                + (". Registering an InstanceCreator or a TypeAdapter for this type, or adding a no-args"
                                + " constructor may fix this problem.")), e
                    )
                }
            }
        }
    }

    // Each branch stores or wires the completer so the future finishes later, then returns a label
    // string. CallbackToFutureAdapter uses this label only to describe the future.
    override fun attachCompleter(completer: CallbackToFutureAdapter.Completer<Any?>): Any? {
        when (kind) {
            10 -> {
                val registry = target as CameraRegistry
                // The completer is stored under the registry lock, so code that later reads
                // deinitCompleter under the same lock sees it.
                synchronized(registry.lock) {
                    registry.deinitCompleter = completer
                    return "CameraRepository-deinit"
                }
            }
            12 -> {
                val future = target as ListenableFuture<*>
                // Links the source future to this completer on the direct executor, so completion
                // is relayed on whichever thread completes the source. The false flag is passed as
                // the first argument of the propagation call.
                FuturePropagation.propagate(false, future, completer, MoreExecutors.directExecutor())
                return "nonCancellationPropagating[$future]"
            }
            14 -> {
                val job = target as Deferred<*>
                // The completer is resolved when the Deferred finishes, whether it completes
                // normally, fails or is cancelled.
                job.invokeOnCompletion(DeferredCompletionHandler(completer, job, 1))
                return "Deferred.asListenableFuture"
            }
            15 -> {
                val settable = target as SettableSurface
                // The completer is kept on the settable surface, which completes the future later.
                // The label includes the object's hash code to tell instances apart.
                settable.completer = completer
                return "SettableFuture hashCode: " + settable.hashCode()
            }
            16 -> {
                (target as SurfaceOutput).closeCompleter = completer
                return "SurfaceOutputImpl close future complete"
            }
            27 -> {
                (target as Job).invokeOnCompletion(TaskCallback(completer, 12))
                return "Job.asListenableFuture"
            }
            else -> {
                val fetcher = target as PresenceFetcher
                // The fetch runs as a coroutine in the fetcher's own scope. The completer is
                // resolved from inside FetchPresenceBlock, not here.
                fetcher.scope.launch(block = FetchPresenceBlock(fetcher, completer))
                return "FetchData for PipeCameraPresence0"
            }
        }
    }
}
