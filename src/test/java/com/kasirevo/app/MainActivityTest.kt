/*
 * Checks the kiosk channel end to end through a real activity.
 */
package com.kasirevo.app

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import results.CallResult

/** Records what a call answers, as the Dart side would see it. */
class RecordingResult : CallResult {
    /**
     * Answers in call order; errors are kept as text holding only the message.
     */
    val answers = ArrayList<Any?>()

    override fun success(result: Any?) {
        answers.add(result)
    }

    override fun error(code: String?, message: String?, details: Any?) {
        answers.add("error $message")
    }

    override fun notImplemented() {
        answers.add("notImplemented")
    }
}

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun kioskChannelStartsAndStopsKioskMode() {
        // setup runs onCreate, so the kiosk handler is in place before any call.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val result = RecordingResult()
        for (method in listOf("isKioskModeActive", "startKioskMode", "isKioskModeActive", "stopKioskMode",
                "isKioskModeActive", "reboot")) {
            activity.kioskChannel.invokeMethod(method, null, result)
        }
        // Start and stop each answer true, the status reads false, true, then false, and an
        // unknown method is not implemented.
        assertEquals(listOf(false, true, true, true, false, "notImplemented"), result.answers)
    }
}
