/*
 * Listener shapes for a success value, a failure exception and a completed TaskResult.
 */
package tasks

interface SuccessListener {
    fun accept(t: Any?)
}

interface FailureListener {
    fun onFailure(exception: Exception)
}

interface CompleteListener {
    fun onComplete(task: TaskResult)
}

open class TaskResult
