/*
 * Open LocationListener base with a settable timer, whose reset and onLocationChanged do nothing
 * unless a subclass overrides them.
 */
package app.location

import android.location.Location
import android.location.LocationListener
import java.util.Timer

/**
 * 定位追踪器
 * 基于 Android LocationListener 的定位实现。
 */
open class LocationTracker : LocationListener {
    var timer: Timer? = null
    open fun reset() {}
    override fun onLocationChanged(location: Location) {}
}
