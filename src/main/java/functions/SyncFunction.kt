/*
 * A function of any value returning Void?, so its only possible result is null.
 */
package functions

interface SyncFunction {
    fun applyFunction(t: Any?): Void?
}
