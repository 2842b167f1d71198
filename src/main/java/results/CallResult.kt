/*
 * The three ways to answer a method call: a value, an error, or not implemented.
 */
package results

interface CallResult {
    fun success(result: Any?)
    fun error(code: String?, message: String?, details: Any?)
    fun notImplemented()
}
