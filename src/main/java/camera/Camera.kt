/*
 * Camera state types: the focus, exposure and white-balance states a capture result reports, a
 * registry with a lock and an optional deinit completer, and a listener for available reader
 * frames.
 */
package camera

import androidx.concurrent.futures.CallbackToFutureAdapter.Completer

enum class FocusState { INACTIVE, SCANNING, PASSIVE_FOCUSED, LOCKED_FOCUSED }

enum class ExposureState { SEARCHING, CONVERGED }

enum class WhiteBalanceState { SEARCHING, CONVERGED }

class CaptureResultData(val focus: FocusState, val exposure: ExposureState, val whiteBalance: WhiteBalanceState) {
    fun focusState() = focus
    fun exposureState() = exposure
    fun whiteBalanceState() = whiteBalance
}

class CameraRegistry {
    val lock = Any()
    var deinitCompleter: Completer<Any?>? = null
}

interface ImageAvailableListener {
    fun onImageAvailable(reader: ImageReaderHandle)
}
