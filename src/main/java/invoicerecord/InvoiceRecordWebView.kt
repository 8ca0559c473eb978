/*
 * Hosts a web page inside a Compose screen and connects its JavaScript calls to native Android
 * features. The page address is the remote-configured base URL plus the given path, and
 * CommonWebView loads it. Its onReceivedJsEvent hook sorts page requests by method name and sends
 * them to two view models, the file chooser helper, permission requests or the link handler. A
 * bottom sheet wraps the web content so the file chooser can expand it. A coroutine collects
 * CrmEventFlowHolder events while the screen is shown. On a reload event it either reloads the
 * captured WebView or posts a message into the page.
 */
package invoicerecord

import android.webkit.WebView
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.core.app.ActivityCompat
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import bottomsheet.BottomSheetHost
import app.web.bridge.WebResponse
import com.fensaren.module_crm.invoice_record.InvoiceRecordFragment
import com.fensaren.module_webview.ui.CommonWebView
import com.fensaren.module_webview.view_model.CommonWebViewViewModel
import com.fensaren.project_common.view_model.ImageViewModel
import config.RemoteConfig
import app.eventflow.CrmEventFlowHolder
import filechooser.FileChooserHelper
import filechooser.PermissionHolder
import kotlinx.coroutines.launch
import link.LinkHandler
import ui.common.CommonModalBottomSheetLayout
import ui.AppLogger
import androidx.compose.foundation.ExperimentalFoundationApi

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun InvoiceRecordWebView(
    url: String,
    fragment: InvoiceRecordFragment,
    webViewFileChooser: FileChooserHelper
) {
    // Base URL and path are joined as they are, with no separator added, so any slash between them
    // must already be present in one of the two parts.
    val rootUrl = "${RemoteConfig.getWebBaseUrl()}${url}"
    // Holds the last zoom factor from onScaleChanged; a missing or non-Float scale entry falls
    // back to 1.
    var scale by remember { mutableStateOf(1F) }
    // Throws IllegalStateException when no ViewModelStoreOwner is provided. Otherwise it gets the
    // owner-scoped instance, using the owner's default creation extras when it offers them and
    // empty extras when it does not.
    val imageViewModel = checkNotNull(LocalViewModelStoreOwner.current) {
        "No ViewModelStoreOwner was provided via LocalViewModelStoreOwner"
    }.let {
        viewModel<ImageViewModel>(
            it,
            null,
            null,
            if (it is HasDefaultViewModelProviderFactory) it.defaultViewModelCreationExtras else CreationExtras.Empty
        )
    }
    // Resolved the same way as imageViewModel, from the same owner.
    val commonWebViewViewModel = checkNotNull(LocalViewModelStoreOwner.current) {
        "No ViewModelStoreOwner was provided via LocalViewModelStoreOwner"
    }.let {
        viewModel<CommonWebViewViewModel>(
            it,
            null,
            null,
            if (it is HasDefaultViewModelProviderFactory) it.defaultViewModelCreationExtras else CreationExtras.Empty
        )
    }

    // Stays null until onWebViewCreated fires, so a reload event that arrives earlier does
    // nothing, because every use goes through a safe call.
    var webView by remember {
        mutableStateOf<WebView?>(null)
    }
    // Keyed on Unit, so collection starts once when this composable enters composition and runs
    // until it leaves. Every event except the invoice-record reload is ignored.
    LaunchedEffect(Unit) {
        CrmEventFlowHolder.eventFlow.collect {
            if (it.event == "crm_event_reload_invoice_record") {
                // Inside this callback, it is the Boolean supplied by checkHebrewLocale, which
                // shadows the collected event.
                commonWebViewViewModel.checkHebrewLocale {
                    // Switched to the UI thread because WebView methods must be called there.
                    fragment.requireActivity().runOnUiThread {
                        if (it) {
                            webView?.reload()
                        } else {
                            // In the false case the page stays loaded, and its __onNativeMessage
                            // function receives a packed response whose msg_type is
                            // reload_invoice_record. The script result is discarded.
                            webView?.evaluateJavascript(
                                "__onNativeMessage(${
                                    WebResponse.packResponseData(
                                        data = mapOf(
                                            "msg_type" to "reload_invoice_record"
                                        )
                                    )
                                })"
                            ) { }
                        }
                    }
                }
            }
        }
    }
    Scaffold {
        // Sheet content comes from BottomSheetHost. The content lambda receives sheetState and
        // coroutineScope so the file chooser can open the sheet.
        CommonModalBottomSheetLayout.render(
            sheetValueFilter = SheetValueFilter,
            sheetContent = { sheetState, coroutineScope ->
                BottomSheetHost.show(
                    fragment.requireActivity(),
                    fragment,
                    webViewFileChooser,
                    sheetState,
                    coroutineScope
                )
            }
        ) { sheetState, coroutineScope ->
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(top = it.calculateTopPadding())
                    .background(Color.White)
            ) {
                CommonWebView(
                    modifier = Modifier.fillMaxSize(),
                    context = fragment.requireActivity(),
                    rootUrl = rootUrl,
                    fileChooseActionDelegate = { webView, valueCallback, fileChooseParams ->
                        webViewFileChooser.launchChooser(
                            fragment.requireActivity(),
                            fragment,
                            {
                                // Runs in the sheet's coroutine scope so the chooser can open the
                                // bottom sheet from its plain callback.
                                coroutineScope.launch {
                                    CommonModalBottomSheetLayout.expandSheet(sheetState)
                                }
                            },
                            valueCallback,
                            fileChooseParams
                        )
                    },
                    onReceivedJsEvent = { jsEvent, callback ->
                        AppLogger.d("onReceivedJsEvent === %s", jsEvent.toString())
                        when (jsEvent.method) {
                            "getUserInfo" -> {
                                // Returning true tells CommonWebView the event was handled. The
                                // reply is left to the view model, which receives the callback.
                                commonWebViewViewModel.getUserInfo(callback)
                                return@CommonWebView true
                            }

                            "saveImage" -> {
                                // A missing or non-String image is saved as an empty string.
                                // is_success only reports whether a non-blank string arrived, not
                                // how saveImage turned out.
                                imageViewModel.saveImage(jsEvent.params["image"] as? String ?: "")
                                val responseData = WebResponse.packResponseData()
                                responseData.put(
                                    "is_success",
                                    (jsEvent.params["image"] as? String)?.isNotBlank() == true
                                )
                                callback.invoke(responseData)
                                return@CommonWebView true
                            }

                            "getAppPermission" -> {
                                val permissionType = jsEvent.params["type"] as? String
                                // Only camera starts a permission request; any other or missing
                                // type is answered at once with an empty packed response.
                                if (permissionType == "camera") {
                                    // 请求相机权限
                                    webViewFileChooser.permissionCallback = callback
                                    // The page's callback is stored on webViewFileChooser rather
                                    // than invoked here, so this branch sends no immediate reply.
                                    ActivityCompat.requestPermissions(
                                        fragment.requireActivity(),
                                        PermissionHolder.getCameraPermissions(),
                                        2433
                                    )
                                } else {
                                    callback.invoke(WebResponse.packResponseData())
                                }
                                return@CommonWebView true
                            }

                            "chooseImage" -> {
                                // The params are compared without casting, so only exact string
                                // values match the branches below.
                                val sourceType = jsEvent.params["sourceType"]
                                val capture =
                                    jsEvent.params["capture"]
                                if (sourceType == "camera") {
                                    webViewFileChooser.pendingAction = "camera"
                                    // Selects the front camera only when capture equals user; any
                                    // other or missing value gives false.
                                    webViewFileChooser.isFrontCamera = capture == "user"
                                } else if (sourceType == "album") {
                                    webViewFileChooser.pendingAction = "file"
                                } else {
                                    // Any other sourceType, including none, sets file_camera. This
                                    // branch sends nothing back to the page and falls through to
                                    // return false.
                                    webViewFileChooser.pendingAction = "file_camera"
                                }
                            }

                            "openExternalLink" -> {
                                // LinkHandler.open is called even for a blank link; is_success is
                                // true only when the url was non-blank.
                                val link = jsEvent.params["url"] as? String ?: ""
                                LinkHandler.open(fragment.requireActivity(), link)
                                val responseData = WebResponse.packResponseData()
                                responseData.put("is_success", link.isNotBlank())
                                callback.invoke(responseData)
                                return@CommonWebView true
                            }
                        }

                        return@CommonWebView false
                    },
                    onScaleChanged = { scaleChange ->
                        scale = scaleChange["scale"] as? Float ?: 1F
                    },
                    onWebViewCreated = {
                        // 保存WebView引用
                        webView = it
                    }
                )
            }
        }
    }
}
