/*
 * One-method reply sink for a channel message, usable as a lambda.
 */
package replies

fun interface ChannelReply {
    fun reply(reply: Any?)
}
