// Stand-in for the Flutter engine's texture registry and its surface producers.
package io.flutter.view

import android.graphics.SurfaceTexture
import android.view.Surface

interface TextureRegistry {
    class SurfaceProducer {
        interface Callback {
            fun onSurfaceCleanup()
        }

        private var callback: Callback? = null
        var width = 0
            private set
        var height = 0
            private set
        val surface = Surface(SurfaceTexture(0))

        fun setCallback(callback: Callback?) {
            this.callback = callback
        }

        fun setSize(width: Int, height: Int) {
            this.width = width
            this.height = height
        }

        /** The engine takes the texture away. */
        fun release() {
            callback?.onSurfaceCleanup()
        }
    }
}
