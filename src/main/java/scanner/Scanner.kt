/*
 * A host may hold a scanner camera, which may hold a bound camera; results go to a sink.
 */
package scanner

import camera.BoundCamera

class CameraNotReadyException : Exception()

fun interface ScanResultSink {
    fun deliver(result: Any?)
}

class ScannerCamera(var camera: BoundCamera? = null)

class ScannerHost(var scannerCamera: ScannerCamera? = null)
