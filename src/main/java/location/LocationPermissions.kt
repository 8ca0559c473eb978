package location

import android.Manifest

/**
 * The runtime permissions that location needs (fine and coarse), as the web page's
 * "getAppPermission" call with type "location" requests them; LocationService.checkPermission
 * checks the same two.
 */
object LocationPermissions {

    fun permissions(): Array<String> = arrayOf(
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION,
    )
}
