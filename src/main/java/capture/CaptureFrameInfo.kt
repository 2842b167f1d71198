/*
 * Frame info carrying the capture result with its focus, exposure and white-balance states, or
 * null.
 */
package capture

import camera.CaptureResultData
import surface.FrameInfo

class CaptureFrameInfo(val captureResult: CaptureResultData?) : FrameInfo
