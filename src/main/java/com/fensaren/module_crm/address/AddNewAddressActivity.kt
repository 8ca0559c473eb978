/*
 * Runs the screen for adding or editing a delivery address. onCreate sets up a Compose UI that
 * shows content only once AddNewAddressViewModel reports LoadState.Completed, creates the
 * LocationService, and passes the "delivery_address" extra to the view model. handleJsMethod is
 * the entry point for calls from the web page. It routes each method name to location lookup, the
 * view model, the shared web view model or the system app-settings screen, and replies through the
 * given callback.
 */
package com.fensaren.module_crm.address

import android.content.Intent
import android.location.Location
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.core.view.WindowCompat
import com.google.accompanist.insets.ProvideWindowInsets
import app.address.ui.AddNewAddressContentView
import app.web.bridge.packResponseData
import com.fensaren.data.crm.model.CustomerDeliveryAddress
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_common.ui.base.BaseActivity
import com.fensaren.module_webview.model.JsInterfaceDataModel
import com.fensaren.module_webview.view_model.CommonWebViewViewModel
import com.fensaren.project_common.location.LocationService
import dagger.hilt.android.AndroidEntryPoint
import app.location.LocationCallback

@AndroidEntryPoint
class AddNewAddressActivity : Hilt_AddNewAddressActivity() {

    lateinit var locationService: LocationService

    val commonWebViewViewModel: CommonWebViewViewModel by viewModels()

    val addNewAddressViewModel: AddNewAddressViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WindowCompat.setDecorFitsSystemWindows(window, false)
        setExitAnimClose()
        setContent {
            ProvideWindowInsets {
                // Nothing is drawn until loadState becomes Completed, after loadDeliveryAddress
                // has handed the address to the view model.
                if (addNewAddressViewModel.loadState == LoadState.Completed) {
                    val closePage = { finish() }
                    AddNewAddressContentView(
                        this, addNewAddressViewModel, closePage
                    )
                }
            }
        }
        // handleJsMethod uses this lateinit field, so it must be assigned before the page calls
        // getCurrentPosition.
        locationService = LocationService(this, activityResultRegistry, lifecycle, null)
        loadDeliveryAddress()
    }

    fun loadDeliveryAddress() {
        // From API 33 the typed getSerializableExtra overload is used. Older versions use the
        // untyped call with as?, so a missing or wrong-typed extra becomes null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            addNewAddressViewModel.initFromAddress(
                intent?.getSerializableExtra(
                    "delivery_address",
                    CustomerDeliveryAddress::class.java
                )
            )
        } else {
            addNewAddressViewModel.initFromAddress(
                intent?.getSerializableExtra("delivery_address") as? CustomerDeliveryAddress?
            )
        }
    }

    // Handles a call from the page's JS bridge; returns false for methods not handled here.
    fun handleJsCall(
        data: JsInterfaceDataModel,
        callback: (Any) -> Unit,
    ): Boolean = when (data.method) {
        "getCurrentPosition" -> {
            locationService.requestFix(object : LocationCallback {
                override fun onLocationFix(location: Location?, canRequest: Boolean) {
                    // When there is no location and canRequest is true, this asks LocationService
                    // for location and sends no reply. Otherwise the page gets code 10001 with 0.0
                    // coordinates, which is the same reply onTrackingError and onTrackingStopped send.
                    if (location == null) {
                        if (canRequest) {
                            locationService.requestLocation()
                        } else {
                            callback.invoke(
                                packResponseData(10001).apply {
                                    put("lat", 0.0)
                                    put("lng", 0.0)
                                }
                            )
                        }
                    } else {
                        callback.invoke(
                            packResponseData(0).apply {
                                put("lat", location.latitude)
                                put("lng", location.longitude)
                            }
                        )
                    }
                }

                override fun onTrackingError() {
                    callback.invoke(
                        packResponseData(10001).apply {
                            put("lat", 0.0)
                            put("lng", 0.0)
                        }
                    )
                }

                override fun onTrackingStopped() {
                    callback.invoke(
                        packResponseData(10001).apply {
                            put("lat", 0.0)
                            put("lng", 0.0)
                        }
                    )
                }

                override fun onTrackingStarted() {
                    //do nothing
                }

            })
            // This is called after requestFix has been given the callback.
            locationService.startTracking()
            true
        }

        "toSelectLocation" -> {
            // The place chosen on the page's map (its coordinate and address components) fills
            // the form's address fields.
            addNewAddressViewModel.applySelectedLocation(data.params)
            true
        }

        "toDeleteLocation" -> {
            // This only raises the delete confirmation (the view model's loading flag, which
            // DeleteAddressDialog shows on) and does not use the callback.
            addNewAddressViewModel.setLoading(true)
            true
        }

        "getUserInfo" -> {
            // The shared web view model is given the callback and sends the reply itself.
            commonWebViewViewModel.requestData(callback)
            true
        }

        "openAppSetting" -> {
            // This opens this app's details page in system settings as a new task. The callback is
            // never invoked on this path.
            val appSettingIntent = Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", packageName, null)
            ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(appSettingIntent)
            true
        }

        else -> {
            // Returning false tells the caller that this activity did not handle the method.
            false
        }
    }
}
