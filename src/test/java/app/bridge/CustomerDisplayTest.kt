/*
 * Checks that the customer display handler passes transferDataToMain arguments unchanged to the
 * main channel and answers other methods as not implemented.
 */
package app.bridge

import com.kasirevo.app.RecordingResult
import messaging.MessageChannel
import messaging.MethodInvocation
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import presentation.SecondaryDisplay

@RunWith(RobolectricTestRunner::class)
class CustomerDisplayTest {
    @Test
    fun transferDataToMainReachesTheMainChannelAndNothingElseDoes() {
        val display = SecondaryDisplay(MessageChannel("presentation_main"))
        val handler = PluginHandler(display, 11)
        val result = RecordingResult()
        val data = mapOf("total" to 12500, "items" to listOf("tea"))
        handler.onMethodCall(MethodInvocation("transferDataToMain", data), result)
        handler.onMethodCall(MethodInvocation("showCart", data), result)
        assertEquals(listOf(data), display.mainChannel.received)
        // transferDataToMain succeeds with null; showCart adds nothing to the channel and gets
        // notImplemented.
        assertEquals(listOf(null, "notImplemented"), result.answers)
    }
}
