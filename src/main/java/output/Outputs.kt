package output

import futures.FutureCompleter

class SettableSurface {
    var completer: FutureCompleter? = null
}

class SurfaceOutput {
    var closeCompleter: FutureCompleter? = null
}
