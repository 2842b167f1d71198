/*
 * A one-method mapping from any value to any value, usable as a lambda.
 */
package cameraapi

fun interface CompletionMapper {
    fun map(t: Any?): Any?
}
