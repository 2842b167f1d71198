/*
 * Reports channel failures: each is logged under the API name as "code: message", then handed to
 * the callback as a failed Result.
 */
package helpers

import android.util.Log
import app.bridge.ChannelError

object ChannelHelpers {
    fun reportError(error: ChannelError, api: String, callback: (Result<Unit>) -> Unit) {
        Log.e(api, "${error.code}: ${error.errorMessage}")
        callback(Result.failure(error))
    }

    fun reportConnectionError(code: String, message: String, details: String, api: String, callback: (Result<Unit>) -> Unit) {
        reportError(ChannelError(code, message, details), api, callback)
    }
}
