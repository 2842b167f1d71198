/*
 * A frame deque plus a lock object; the head is newest, so removeOldest takes the tail and throws
 * NoSuchElementException on an empty deque.
 */
package imaging

import listeners.ImageCloseListener
import java.util.ArrayDeque

/** Settled frames, newest first. */
class ImageBuffer(val closeListener: ImageCloseListener?) {
    val lock = Any()
    val frames = ArrayDeque<Any?>()

    fun removeOldest(): Any? = frames.removeLast()
}
