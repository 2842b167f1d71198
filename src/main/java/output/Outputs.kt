/*
 * Two holders whose optional completer stays null until some caller stores one.
 */
package output

import androidx.concurrent.futures.CallbackToFutureAdapter.Completer

class SettableSurface {
    var completer: Completer<Any?>? = null
}

class SurfaceOutput {
    var closeCompleter: Completer<Any?>? = null
}
