// Stand-in for the Flutter engine's method and message channels: the calls play what the Dart side does.
package messaging

import results.CallResult

class MethodChannel(val name: String) {
    private var handler: MethodHandler? = null

    fun setMethodCallHandler(handler: MethodHandler?) {
        this.handler = handler
    }

    /** Plays a call from Dart. */
    fun invokeMethod(method: String, arguments: Any?, result: CallResult) {
        // Calls the handler directly; Flutter's invokeMethod sends the call to Dart instead.
        handler?.onMethodCall(MethodInvocation(method, arguments), result) ?: result.notImplemented()
    }
}

class MessageChannel(val name: String) {
    /** What the Dart side got, oldest first. */
    val received = ArrayList<Any?>()

    fun send(message: Any?) {
        received.add(message)
    }
}
