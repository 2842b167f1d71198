/*
 * Plain types for the Dart bridge: a registry maps identifiers to shared objects, and pending
 * newInstance calls and channel errors carry outcomes back through callbacks.
 */
package app.bridge

fun interface ResultForwarder {
    fun forward(t: Any?)
}

/** A pending newInstance call; [callback] learns whether the Dart side created the instance. */
class NewInstanceRequest(val callback: (Result<Unit>) -> Unit)

/**
 * Throwable gets errorMessage as its message; code and details live only on the fields.
 */
class ChannelError(val code: String, val errorMessage: String?, val details: Any?) : Throwable(errorMessage)

/** Objects shared with the Dart side, by identifier. */
class InstanceRegistry {
    val instances = HashMap<Long, Any>()

    fun addInstance(identifier: Long, instance: Any) {
        // A second add with the same identifier throws IllegalArgumentException and keeps the
        // first object.
        require(identifier !in instances) { "Identifier has already been added: $identifier" }
        instances[identifier] = instance
    }
}

class ApiRegistrar(val instanceManager: InstanceRegistry)

class WebStorageApi(val registrar: ApiRegistrar)

class ProxyInstanceApi(val registrar: ApiRegistrar)

class ProxyInstance(val api: ProxyInstanceApi)
