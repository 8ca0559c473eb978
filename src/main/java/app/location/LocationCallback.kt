/*
 * Callbacks for tracking start, stop and error, and for each location fix with a status flag.
 */
package app.location

import android.location.Location

/**
 * 定位追踪回调接口
 */
interface LocationCallback {
    fun onTrackingStarted()
    fun onTrackingStopped()
    fun onTrackingError()
    fun onLocationFix(location: Location?, status: Boolean)
}
