/*
 * Callback shapes for channel traffic: newInstance replies, messages answered through a
 * ChannelReply, and named method calls answered through a CallResult.
 */
package messaging

import replies.ChannelReply
import results.CallResult

interface MessageReplyHandler {
    fun onNewInstance(result: Any?)
}

interface IncomingMessageHandler {
    fun onMessage(message: Any?, reply: ChannelReply)
}

interface MethodHandler {
    fun onMethodCall(call: MethodInvocation, result: CallResult)
}

class MethodInvocation(val method: String, val arguments: Any?)
