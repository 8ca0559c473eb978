package com.fensaren.project_common.location

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import app.location.LocationCallback
import app.location.LocationTracker
import java.util.Timer
import kotlin.concurrent.schedule

/**
 * The device's position for the web pages that ask for it (getCurrentPosition of the web POS page
 * and of the address page's map). requestFix names the callback that gets the answer; startTracking
 * answers at once from the last position a provider knows, else listens to the enabled providers
 * until the first fix or until [TIMEOUT_MS] pass (onTrackingStopped). Without the location
 * permission the callback gets onLocationFix(null, true): the caller may then ask for it through
 * requestLocation, which asks the user and starts tracking once granted (onTrackingError when
 * refused). [listener], when given, gets each fix too. The permission launcher is registered on
 * [registry] and dropped when [lifecycle] ends.
 */
class LocationService(
    private val activity: Activity,
    registry: ActivityResultRegistry,
    lifecycle: Lifecycle,
    private val listener: LocationTracker?,
) : DefaultLifecycleObserver {

    private val locationManager: LocationManager? =
        activity.getSystemService(Context.LOCATION_SERVICE) as? LocationManager

    private var callback: LocationCallback? = null
    private var tracker: LocationTracker? = null

    private val permissionLauncher: ActivityResultLauncher<Array<String>> = registry.register(
        "location_service_" + System.identityHashCode(this),
        ActivityResultContracts.RequestMultiplePermissions()
    ) { granted ->
        if (granted.values.any { it }) startTracking() else callback?.onTrackingError()
    }

    init {
        lifecycle.addObserver(this)
    }

    fun activityContext(): Context = activity

    fun checkPermission(context: Context): Boolean = PERMISSIONS.any {
        ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
    }

    /** The callback that gets the next answer (a later call replaces it). */
    fun requestFix(callback: LocationCallback) {
        this.callback = callback
    }

    /** Asks the user for the location permission; tracking starts once it is granted. */
    fun requestLocation() {
        permissionLauncher.launch(PERMISSIONS)
    }

    @SuppressLint("MissingPermission")
    fun startTracking() {
        val callback = callback ?: return
        if (!checkPermission(activity)) {
            callback.onLocationFix(null, true)
            return
        }
        val manager = locationManager
        val providers = manager?.getProviders(true).orEmpty()
        if (manager == null || providers.isEmpty()) {
            callback.onTrackingError()
            return
        }
        val lastKnown = providers.mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
        if (lastKnown != null) {
            deliver(lastKnown)
            return
        }
        stopTracking()
        val newTracker = object : LocationTracker() {
            override fun onLocationChanged(location: Location) {
                if (tracker !== this) return
                stopTracking()
                deliver(location)
            }

            override fun reset() {
                timer?.cancel()
                timer = null
                manager.removeUpdates(this)
            }
        }
        tracker = newTracker
        providers.forEach { manager.requestLocationUpdates(it, 0L, 0f, newTracker, Looper.getMainLooper()) }
        newTracker.timer = Timer().apply {
            schedule(TIMEOUT_MS) {
                activity.runOnUiThread {
                    if (tracker === newTracker) {
                        stopTracking()
                        callback.onTrackingStopped()
                    }
                }
            }
        }
        callback.onTrackingStarted()
    }

    private fun deliver(location: Location) {
        listener?.onLocationChanged(location)
        callback?.onLocationFix(location, false)
    }

    private fun stopTracking() {
        tracker?.reset()
        tracker = null
    }

    override fun onDestroy(owner: LifecycleOwner) {
        stopTracking()
        listener?.reset()
        permissionLauncher.unregister()
        owner.lifecycle.removeObserver(this)
    }

    companion object {
        private val PERMISSIONS = arrayOf(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
        )

        /** How long tracking waits for a first fix. */
        const val TIMEOUT_MS = 15_000L
    }
}
