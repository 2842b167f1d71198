package futures

import com.google.common.util.concurrent.SettableFuture

typealias FutureCompleter = SettableFuture<Any?>

interface CompleterResolver {
    fun attachCompleter(completer: FutureCompleter): Any?
}
