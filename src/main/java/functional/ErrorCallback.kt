/*
 * Takes a failure as a message string only, usable as a lambda.
 */
package functional

fun interface ErrorCallback {
    fun onError(message: String)
}
