// Stand-in for ML Kit's barcode scanner and its zoom suggestions.
package com.google.mlkit.vision.barcode

import java.io.Closeable

class BarcodeScanner : Closeable {
    var closed = false

    /**
     * Only sets the flag, unlike ML Kit, where close releases the scanner's resources.
     */
    override fun close() {
        closed = true
    }
}

class ZoomSuggestionOptions {
    fun interface ZoomCallback {
        fun setZoom(zoomRatio: Float): Boolean
    }
}
