/*
 * Hosts a web page inside a Compose view and answers calls from the page's JavaScript bridge with
 * native work: permissions, location, image saving and picking, cash box, printing, NFC reads,
 * reloads, settings and leaving the page. putPageArguments stores the URL and two flags, which
 * onCreateView and collectGlobalEvent read later. WebPage hands back its WebView through
 * onWebView, and the fragment keeps it so that event collectors can reload it or load new URLs.
 * Each bridge call goes to handleJsEvent. It answers through the supplied callback either at once
 * or later, from a view model, a location callback or the file chooser helper's permission
 * handling.
 */
package com.fensaren.calrilio.main.store_manage.fragment

import android.app.Activity
import android.content.Intent
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.core.app.ActivityCompat
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.facade.annotation.Route
import com.blankj.utilcode.util.AppUtils
import com.fensaren.data.printer.template.NewReportTypes
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_common.model.MainChangePageEventModel
import com.fensaren.module_home.cash_box.CashBoxViewModel
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel
import com.fensaren.module_webview.model.JsInterfaceDataModel
import com.fensaren.module_webview.view_model.CommonWebViewViewModel
import com.fensaren.calrilio.main.view_model.V2WorkBenchViewModel
import com.fensaren.project_common.location.LocationService
import com.fensaren.project_common.view_model.ImageViewModel
import crm.CrmNavigator
import dagger.hilt.android.AndroidEntryPoint
import common.events.ModelEvents
import app.eventflow.CrmEventFlowHolder
import app.eventflow.ToastState
import feedback.PrinterNotConnectDialog
import filechooser.FileChooserHelper
import filechooser.PermissionHolder
import app.ext.emitAndAwait
import kotlinx.coroutines.launch
import link.LinkHandler
import app.location.LocationCallback
import location.LocationPermissions
import org.json.JSONObject
import app.ui.page.WebPage
import app.web.bridge.packResponseData

/**
 * The route path lets navigation code look this fragment up by path instead of by class.
 */
@Route(path = "/module_app/web_pos")
@AndroidEntryPoint
class WebPageFragment : Hilt_WebPageFragment() {
    /**
     * The fragment-scoped view models live as long as this fragment; only the workbench view model
     * below is shared with the host activity.
     */
    private val commonWebViewViewModel: CommonWebViewViewModel by viewModels()
    private val cashBoxViewModel: CashBoxViewModel by viewModels()
    private val imageViewModel: ImageViewModel by viewModels()
    private val shiftViewModel by viewModels<ShiftViewModel>()
    /**
     * Serves as the WebView's file chooser and holds what bridge calls set on it (pendingAction,
     * frontCamera, permissionCallback); it also receives this fragment's activity and permission
     * results.
     */
    private val permissionHelper by lazy { FileChooserHelper() }
    /**
     * Activity-scoped, so showing or hiding the workbench from here changes the state the activity
     * sees.
     */
    private val workBenchViewModel by activityViewModels<V2WorkBenchViewModel>()
    /**
     * Null until WebPage reports its WebView through onWebView; until then loadUrl and reload
     * calls do nothing.
     */
    private var webView: WebView? = null

    /**
     * Set in onCreate, which runs before onCreateView, so any bridge call that reaches
     * handleJsEvent finds it initialised.
     */
    private lateinit var locationService: LocationService
    /**
     * Makes pageBack answer the page and finish the activity at most once per fragment instance,
     * even if the page calls it repeatedly.
     */
    private var handledPageBack: Boolean = false

    override fun collectGlobalEvent() {
        // Only fragments created with is_collect_load_url_event set follow page-change events;
        // other instances still get the reload and NFC collectors below.
        if (arguments?.getBoolean("is_collect_load_url_event") == true) {
            lifecycleScope.launchWhenCreated {
                ToastState.eventFlow.collect { model ->
                    if (model.event == "main_event_change_page") {
                        val data = model.data as MainChangePageEventModel
                        // Only events aimed at "web_page" load a URL, but the workbench is hidden
                        // for every page-change event, whatever its target.
                        if (data.mainPage == "web_page") {
                            val webPageUrl = data.webPageUrl
                            // A null or blank URL keeps the page that is already showing.
                            if (!webPageUrl.isNullOrBlank()) {
                                loadUrl(webPageUrl)
                            }
                        }
                        workBenchViewModel.hideWorkBench()
                    }
                }
            }
        }
        // Starts without an argument check: both these events reload whatever page is currently
        // loaded.
        lifecycleScope.launch {
            ToastState.eventFlow.collect {
                if (it.event == "main_event_refresh_shop" || it.event == "main_event_pin_code_switch") {
                    webView?.reload()
                }
            }
        }
        lifecycleScope.launchWhenCreated {
            CrmEventFlowHolder.eventFlow.collect { model ->
                if (model.event == "crm_event_nfc_card_number") {
                    // Non-string payloads are ignored. This collector answers the callback stored
                    // by the toNFCRead branch, which starts the scan with this same event name.
                    val nfcData = model.data as? String
                    if (nfcData != null) {
                        commonWebViewViewModel.deliverResult(
                            data = mapOf("content" to nfcData)
                        )
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Hands activity results to the helper, which checks the request code itself, so file or
        // camera picks started through it can complete.
        permissionHelper.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Missing arguments give an empty URL and disallow back navigation.
        val url = arguments?.getString("url").orEmpty()
        val isHandleGoBack = arguments?.getBoolean("is_handle_go_back") ?: false
        val composeView = ComposeView(requireContext())
        composeView.setContent {
            Box(modifier = Modifier.fillMaxSize()) {
                // The bridge lambda calls requireActivity at the moment of each call, so the
                // activity passed to handleJsEvent is the one attached at that time.
                WebPage(
                    fragment = this@WebPageFragment,
                    childFragmentManager = childFragmentManager,
                    url = url,
                    webViewFileChooser = permissionHelper,
                    allowNavigation = isHandleGoBack,
                    handleJsEvent = { data, callback ->
                        handleJsEvent(requireActivity(), data, callback)
                    },
                    onWebView = {
                        webView = it
                    },
                )
                // Drawn in the same Box after WebPage, so the dialog driven by loadingState
                // appears over the page.
                PrinterNotConnectDialog(commonWebViewViewModel.loadingState)
            }
        }
        return composeView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needs the activity's result registry and this fragment's lifecycle, which is why it is
        // built in onCreate and not at field initialisation.
        locationService = LocationService(
            requireActivity(),
            requireActivity().activityResultRegistry,
            lifecycle,
            null,
        )
    }

    // Handles a call from the page's JS bridge; returns true when the call is handled natively.
    private fun handleJsEvent(
        activity: Activity,
        model: JsInterfaceDataModel,
        jsonStringCallback: (Any) -> Unit,
    ): Boolean {
        // Every branch returns. Returning false, as for unknown methods, leaves the call unhandled
        // here.
        when (model.method) {
            "getAppPermission" -> {
                val permissionType = model.params["type"] as? String
                // Camera: the callback is parked on the helper and answered from
                // onRequestPermissionsResult once the request with PERMISSION_FILE_REQUEST_CODE
                // comes back.
                if (permissionType == "camera") {
                    permissionHelper.permissionCallback = jsonStringCallback
                    requestPermissions(
                        PermissionHolder.cameraPermissions,
                        PERMISSION_FILE_REQUEST_CODE
                    )
                } else if (permissionType == "location") {
                    val hasPermission = locationService.checkPermission(locationService.activityContext())
                    // Location: the page is answered immediately from the current state, 0 if
                    // granted and 10001 if not. The request that follows goes through the activity
                    // with code 0, so its outcome is not passed back to the page here.
                    jsonStringCallback(
                        packResponseData(
                            if (hasPermission) {
                                0
                            } else {
                                10001
                            }
                        )
                    )

                    if (!hasPermission) {
                        ActivityCompat.requestPermissions(
                            locationService.activityContext() as Activity,
                            LocationPermissions.permissions(), 0
                        )
                    }
                } else {
                    // Any other type, or a missing one, gets a response built without a code
                    // argument.
                    jsonStringCallback(
                        packResponseData()
                    )
                }
                return true
            }
            "saveImage" -> {
                val image = model.params["image"] as? String
                // A missing image is passed on as an empty string.
                imageViewModel.saveImage(image.orEmpty())
                val params = packResponseData()
                // is_success depends only on the input: a null or blank image gives false, and any
                // other string gives true.
                params.put("is_success", !image.isNullOrBlank())
                jsonStringCallback(params)
                return true
            }
            "getCurrentPosition" -> {
                // This callback can fire more than once. Tracking started, tracking stopped and a
                // failed fix each send code 10001 with 0.0 coordinates, and only a real fix sends
                // code 0 with its latitude and longitude.
                val locationCallback = object : LocationCallback {
                    override fun onTrackingError() = Unit

                    override fun onTrackingStarted() {
                        jsonStringCallback(
                            locationResponse(
                                code = 10001, lat = 0.0, lng = 0.0
                            )
                        )
                    }

                    override fun onTrackingStopped() {
                        jsonStringCallback(
                            locationResponse(
                                code = 10001, lat = 0.0, lng = 0.0
                            )
                        )
                    }

                    override fun onLocationFix(location: Location?, isServiceCallback: Boolean) {
                        if (location == null) {
                            // A null fix coming from the service triggers a fresh request and
                            // sends nothing; a null fix from any other source answers the page
                            // with a failure.
                            if (isServiceCallback) {
                                locationService.requestLocation()
                            } else {
                                jsonStringCallback(
                                    locationResponse(
                                        code = 10001, lat = 0.0, lng = 0.0
                                    )
                                )
                            }
                        } else {
                            jsonStringCallback(
                                locationResponse(
                                    code = 0,
                                    lat = location.latitude,
                                    lng = location.longitude,
                                )
                            )
                        }
                    }

                    // Adds lat and lng to the packed response, so success and failure replies have
                    // the same shape.
                    private fun locationResponse(code: Int, lat: Double, lng: Double): JSONObject {
                        return packResponseData(code).also { response ->
                            response.put("lat", lat)
                            response.put("lng", lng)
                        }
                    }
                }
                locationService.requestFix(locationCallback)
                locationService.startTracking()
                return true
            }

            "chooseImage" -> {
                // This branch only records on the helper which picker is wanted. It returns false
                // so the call is not treated as handled here.
                val sourceType = model.params["sourceType"]
                val capture = model.params["capture"]
                if (sourceType == "camera") {
                    permissionHelper.pendingAction = "camera"
                    // The front camera is chosen only when capture is exactly "user". For example,
                    // sourceType "camera" with capture "environment" gives pendingAction "camera"
                    // with frontCamera false. Any other or missing sourceType gives "file_camera".
                    permissionHelper.frontCamera = capture == "user"
                } else if (sourceType == "album") {
                    permissionHelper.pendingAction = "file"
                } else {
                    permissionHelper.pendingAction = "file_camera"
                }
                return false
            }

            "openCashBox" -> {
                cashBoxViewModel.openCashBox(activity)
                return true
            }

            "getUserInfo" -> {
                // The view model answers the page through the passed callback, so the reply may
                // come after this returns.
                commonWebViewViewModel.requestData(jsonStringCallback)
                return true
            }

            "openWorkBench" -> {
                workBenchViewModel.showWorkBench()
                return true
            }

            "pageBack" -> {
                if (!handledPageBack) {
                    handledPageBack = true
                    // Unlike the other branches, this one passes a JSON string, with is_success as
                    // the string "true", rather than the object itself.
                    jsonStringCallback(
                        packResponseData().apply { put("is_success", "true") }.toString()
                    )
                    // Finishes the whole host activity, not just this fragment.
                    activity.finish()
                }
                return true
            }

            "openExternalLink" -> {
                val url = model.params["url"] as? String
                // A missing URL is passed on as an empty string. is_success only reflects whether
                // a non-blank URL was given.
                LinkHandler.open(activity, url.orEmpty())
                jsonStringCallback(
                    packResponseData().apply { put("is_success", url?.isNotBlank() == true) }
                )
                return true
            }

            "openAppSetting" -> {
                // The app-details settings screen is opened for the package: URI built from AppUtils.getAppPackageName().
                startActivity(
                    Intent(
                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", AppUtils.getAppPackageName(), null),
                    ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
                return true
            }

            "toLocalPrint" -> {
                val type = (model.params["type"] as? String).orEmpty()
                val data = model.params["data"] as? Map<String, Any?>
                // Missing or empty data prints nothing, but the call still counts as handled. The
                // type checks below are independent, so an unknown type also prints nothing.
                if (data?.isNotEmpty() == true) {
                    // The default report list is the name of every NewReportTypes constant.
                    val newReportTypes = NewReportTypes.values().map { it.name }.toMutableList()
                    val shiftReportTypes = mutableListOf(
                        "summary",
                        "tips",
                        "transactions",
                        "cash_drawer",
                        "payment",
                        "refund",
                        "sold_product",
                        "refunded_product",
                        "discount",
                        "credit_tip_audit",
                        "credit_card_breakdown",
                        "sold_category",
                    )
                    // A non-empty list sent by the page replaces the default list for report and
                    // shift_report.
                    val customReportTypes = data["report_types"] as? ArrayList<String>
                    if (type == "report") {
                        val shopId = data["shop_id"] as String
                        val shopName = data["shop_name"] as String
                        // JSON numbers arrive as Double and are truncated to Long; for example,
                        // 1500.0 becomes 1500.
                        val startTime = (data["start_time"] as Double).toLong()
                        val endTime = (data["end_time"] as Double).toLong()
                        commonWebViewViewModel.printReportsForShop(
                            shopId = shopId,
                            shopName = shopName,
                            startTime = startTime,
                            endTime = endTime,
                            reportTypes = customReportTypes.takeIf { !it.isNullOrEmpty() }
                                ?: newReportTypes
                        )
                    }
                    if (type == "shift_report") {
                        // When shifts can sync, cash_drawer is removed from both lists. For
                        // example, a page list of ["summary","cash_drawer"] becomes ["summary"]. A
                        // page list of only ["cash_drawer"] becomes empty and falls back to the
                        // defaults, which now lack cash_drawer too.
                        if (shiftViewModel.canSyncShifts()) {
                            customReportTypes?.remove("cash_drawer")
                            shiftReportTypes.remove("cash_drawer")
                        }
                        commonWebViewViewModel.printShiftReports(
                            shopId = data["shop_id"] as String,
                            shiftId = data["shift_id"] as String,
                            reportTypes = customReportTypes.takeIf { !it.isNullOrEmpty() }
                                ?: shiftReportTypes
                        )
                    }
                    // Entries with null values are dropped before the map is passed on as
                    // non-null.
                    if (type == "temporary_code") {
                        commonWebViewViewModel.printTemporaryTableCode(
                            shopId = data["shop_id"] as? String ?: "",
                            code = data["temporary_table_code"] as? String ?: "",
                            data = data.filterValues { it != null } as Map<String, Any>,
                        )
                    }
                    // A missing is_print_for_pending flag prints the full record rather than the
                    // brief one.
                    if (type == "shift_settlement") {
                        commonWebViewViewModel.printGalneZaRecord(
                            shopId = data["shop_id"] as? String ?: "",
                            galneZaId = data["shift_settlement_id"] as? String ?: "",
                            isBrief = data["is_print_for_pending"] as? Boolean ?: false,
                        )
                    }
                }
                return true
            }

            "toNFCRead" -> {
                // The callback waits in the view model until the NFC collector in lazyInit calls
                // deliverResult; the event name passed here must match the one that collector checks.
                commonWebViewViewModel.setCallback(jsonStringCallback)
                CrmNavigator.navigateToNfcScan("crm_event_nfc_card_number")
                return true
            }

            "reloadData" -> {
                val target = (model.params["target"] as? String).orEmpty()
                // A blank target is left unhandled. Otherwise the emit runs in lifecycleScope, so
                // true is returned before listeners have finished.
                if (target.isNotBlank()) {
                    lifecycleScope.launch {
                        ModelEvents.events().emitAndAwait(EventModel(target))
                    }
                    return true
                }
                return false
            }

            "logout" -> {
                // The web view model has no logout of its own: the workbench's signs out and opens
                // the login page.
                workBenchViewModel.logout()
                return true
            }

            else -> return false
        }
    }

    fun loadUrl(url: String) {
        // Does nothing if WebPage has not yet reported its WebView.
        webView?.loadUrl(url)
    }

    fun putPageArguments(
        url: String,
        isCollectLoadUrlEvent: Boolean,
        isHandleGoBack: Boolean = false,
    ) {
        // Must be called before the fragment is added. onCreateView and collectGlobalEvent read
        // these keys, and a Fragment rejects new arguments once its state has been saved.
        arguments = Bundle().apply {
            putString("url", url)
            putBoolean("is_collect_load_url_event", isCollectLoadUrlEvent)
            putBoolean("is_handle_go_back", isHandleGoBack)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwards the result so the helper can answer a camera request made with
        // PERMISSION_FILE_REQUEST_CODE through the callback it stored.
        permissionHelper.onRequestPermissionsResult(requireActivity(), this, requestCode)
    }

    private companion object {
        /**
         * Request code for the camera permission request. The helper receives it back to match the
         * result to that request.
         */
        const val PERMISSION_FILE_REQUEST_CODE = 2433
    }
}
