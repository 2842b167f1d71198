/*
 * Tests the WebView bridge: onMessage registering instances by identifier and replying with any
 * error, and onNewInstance turning replies into callback outcomes.
 */
package app.bridge

import android.webkit.WebStorage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import replies.ChannelReply

@RunWith(RobolectricTestRunner::class)
class WebViewBridgeTest {
    @Test
    fun onMessageRegistersEachInstanceOnce() {
        val registry = InstanceRegistry()
        val registrar = ApiRegistrar(registry)
        val proxyApi = ProxyInstanceApi(registrar)
        val replies = ArrayList<Any?>()
        val reply = ChannelReply { replies.add(it) }
        // The identifier is the message's only element; a successful registration replies with a
        // one-item list holding null.
        PluginHandler(WebStorageApi(registrar), 0).onMessage(listOf(1L), reply)
        PluginHandler(proxyApi, 3).onMessage(listOf(2L), reply)
        // Reusing identifier 1 makes the registry's add fail, which comes back as a three-item
        // error reply, not a thrown exception.
        PluginHandler(proxyApi, 3).onMessage(listOf(1L), reply)

        assertEquals(listOf(listOf(null), listOf(null)), replies.subList(0, 2))
        assertTrue(registry.instances[1L] is WebStorage)
        assertSame(proxyApi, (registry.instances[2L] as ProxyInstance).api)
        val error = replies[2] as List<*>
        assertEquals(3, error.size)
        assertEquals("IllegalArgumentException", error[0])
        // The third item holds the cause and stack trace as text; the cause is null because the
        // exception has none.
        assertTrue((error[2] as String).startsWith("Cause: null, Stacktrace: java.lang.IllegalArgumentException"))
    }

    @Test
    fun onNewInstanceReportsErrorRepliesAndUnreachableChannels() {
        val outcomes = ArrayList<Result<Unit>>()
        val request = NewInstanceRequest { outcomes.add(it) }
        PluginHandler(request, 1).onNewInstance(listOf("bad-id", "Identifier unknown", "id 7"))
        // A three-item reply is read as code, message and details; a reply holding only null adds
        // no outcome.
        PluginHandler(request, 2).onNewInstance(listOf(null))
        assertEquals(1, outcomes.size)
        val error = outcomes[0].exceptionOrNull() as ChannelError
        assertEquals(listOf("bad-id", "Identifier unknown", "id 7"), listOf(error.code, error.errorMessage, error.details))

        outcomes.clear()
        val apis = mapOf(1 to "WebView", 2 to "WebViewClient", 4 to "WebViewPoint", 9 to "X509Certificate")
        // A reply that is not a list counts as an unreachable channel, named after each kind's API
        // in the message.
        for (kind in apis.keys) PluginHandler(request, kind).onNewInstance("unexpected")
        for ((outcome, api) in outcomes.zip(apis.values)) {
            val failure = outcome.exceptionOrNull() as ChannelError
            assertEquals("channel-error", failure.code)
            assertEquals("Unable to establish connection on channel: " +
                    "'dev.flutter.pigeon.webview_flutter_android.$api.pigeon_newInstance'.", failure.errorMessage)
        }
        assertEquals(4, outcomes.size)
    }
}
