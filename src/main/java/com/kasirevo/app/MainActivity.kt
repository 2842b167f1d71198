/*
 * An activity that, once created, sends method calls on the kiosk_mode channel to a PluginHandler
 * built on itself.
 */
package com.kasirevo.app

import android.app.Activity
import android.os.Bundle
import app.bridge.PluginHandler
import messaging.MethodChannel

class MainActivity : Activity() {
    val kioskChannel = MethodChannel("kiosk_mode")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        kioskChannel.setMethodCallHandler(PluginHandler(this, 0))
    }
}
