/*
 * Overlays native settings screens on a web page, driven by calls from the page's JavaScript.
 * WebPage hosts CommonWebView inside a modal bottom sheet layout and intercepts the
 * "openContentPage" JS call. That call stores the requested page key and the page's left bar and
 * top bar sizes in remembered state, and every other JS call goes on to the caller's
 * handleJsEvent. EmbedLocalPagesView reads that state and places the matching fragment in a
 * container offset by those sizes, so the web page's own bars stay visible. The scale reported by
 * the web view is applied to the bar sizes before they become dp.
 */
package app.ui.page

import android.webkit.WebView
import android.view.LayoutInflater
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.fensaren.module_webview.model.JsInterfaceDataModel
import com.fensaren.module_webview.ui.CommonWebView
import filechooser.FileChooserHelper
import kotlinx.coroutines.launch
import app.navigation.ModuleNavigator
import com.fensaren.calrilio.main.ui.switchFragment
import app.printer.nav.PrinterNavigator
import app.settings.ShopSettingsState
import app.home.navigation.AttendanceNavigator
import config.RemoteConfig
import app.ui.sheet.BottomSheetHost
import ui.common.CommonModalBottomSheetLayout
import tablet.hoxxes.ps.R

/**
 * Maps a page key to a fragment and shows it in an inflated fragment_container view padded by left
 * and top. Each branch calls switchFragment inside the AndroidView factory, so the switch happens
 * when that view is created, not on every recomposition. A later change to left or top only
 * re-pads the existing view. A key with no branch, including the empty string WebPage starts with,
 * renders nothing.
 */
@Composable
fun EmbedLocalPagesView(childFragmentManager: FragmentManager, pageType: String, left: Dp, top: Dp) {
    when (pageType) {
        "language_setting" -> {
            AndroidView(
                modifier = Modifier.padding(start = left, top = top).fillMaxSize(),
                factory = { context ->
                    val layoutView = LayoutInflater.from(context).inflate(R.layout.fragment_container, null)
                    switchFragment(childFragmentManager, null, ModuleNavigator.getLanguageSettingFragment())
                    layoutView
                }
            )
        }

        "cds_setting" -> {
            AndroidView(
                modifier = Modifier.padding(start = left, top = top).fillMaxSize(),
                factory = { context ->
                    val layoutView = LayoutInflater.from(context).inflate(R.layout.fragment_container, null)
                    switchFragment(childFragmentManager, null, ModuleNavigator.getCdsFragment())
                    layoutView
                }
            )
        }

        "caller_id" -> {
            AndroidView(
                modifier = Modifier.padding(start = left, top = top).fillMaxSize(),
                factory = { context ->
                    val layoutView = LayoutInflater.from(context).inflate(R.layout.fragment_container, null)
                    switchFragment(childFragmentManager, null, ModuleNavigator.getCallerIdFragment())
                    layoutView
                }
            )
        }

        "payment_terminal" -> {
            AndroidView(
                modifier = Modifier.padding(start = left, top = top).fillMaxSize(),
                factory = { context ->
                    val layoutView = LayoutInflater.from(context).inflate(R.layout.fragment_container, null)
                    switchFragment(childFragmentManager, null, ModuleNavigator.getPaymentTerminalFragment())
                    layoutView
                }
            )
        }

        "local_printer" -> {
            AndroidView(
                modifier = Modifier.padding(start = left, top = top).fillMaxSize(),
                factory = { context ->
                    val layoutView = LayoutInflater.from(context).inflate(R.layout.fragment_container, null)
                    switchFragment(childFragmentManager, null, PrinterNavigator.getAddDalneLorPath() as? Fragment)
                    layoutView
                }
            )
        }

        "label_printer" -> {
            AndroidView(
                modifier = Modifier.padding(start = left, top = top).fillMaxSize(),
                factory = { context ->
                    val layoutView = LayoutInflater.from(context).inflate(R.layout.fragment_container, null)
                    switchFragment(childFragmentManager, null, PrinterNavigator.printerPageFragment(3))
                    layoutView
                }
            )
        }

        "electronic_scales" -> {
            AndroidView(
                modifier = Modifier.padding(start = left, top = top).fillMaxSize(),
                factory = { context ->
                    val layoutView = LayoutInflater.from(context).inflate(R.layout.fragment_container, null)
                    switchFragment(childFragmentManager, null, ModuleNavigator.getElectronicScaleFragment())
                    layoutView
                }
            )
        }

        "punches" -> {
            // The flag is read during composition, so the branch follows its value whenever this
            // recomposes: the native attendance list when set, otherwise a web page under the
            // remote base URL.
            if (ShopSettingsState.isAttendanceV1) {
                AndroidView(
                    modifier = Modifier.padding(start = left, top = top).fillMaxSize(),
                    factory = { context ->
                        val layoutView = LayoutInflater.from(context).inflate(R.layout.fragment_container, null)
                        switchFragment(childFragmentManager, null, AttendanceNavigator.getAttendanceListFragment())
                        layoutView
                    }
                )
            } else {
                AndroidView(
                    modifier = Modifier.padding(start = left, top = top).fillMaxSize(),
                    factory = { context ->
                        val layoutView = LayoutInflater.from(context).inflate(R.layout.fragment_container, null)
                        val webPage =
                            ModuleNavigator.getRenbeTorFragment().apply {
                                // The path is appended directly to the base URL with no separator
                                // added, so the base URL has to end with a slash for the address
                                // to be well formed.
                                putPageArguments(RemoteConfig.getWebBaseUrl() + "pages/attendance/StaffList", false, true)
                            }
                        switchFragment(childFragmentManager, null, webPage)
                        layoutView
                    }
                )
            }
        }
    }
}

/**
 * handleJsEvent receives every JS call except "openContentPage" and returns whether it handled it.
 * onWebView is passed straight through to CommonWebView.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun WebPage(fragment: Fragment, childFragmentManager: FragmentManager, url: String, webViewFileChooser: FileChooserHelper, allowNavigation: Boolean, handleJsEvent: (JsInterfaceDataModel, (Any) -> Unit) -> Boolean, onWebView: ((webView: WebView) -> Unit)? = null) {
    // Density converts the pixel sizes computed from the JS values into dp.
    val density = LocalDensity.current
    // The bar sizes start at zero, so an embedded page shown before any openContentPage call would
    // fill the whole box. The page key starts empty, so nothing is embedded at first.
    val leftBarWidth = remember { mutableStateOf(0.dp) }
    val topBarHeight = remember { mutableStateOf(0.dp) }
    val page = remember { mutableStateOf("") }
    // Holds the web view's zoom factor, 1 until onScaleChanged reports one. It multiplies the bar
    // sizes sent by JS.
    val scale = remember { mutableStateOf(1f) }

    Scaffold { paddingValue ->
        CommonModalBottomSheetLayout(
            confirmStateChange = { false },
            sheetContent = { state, expand ->
                BottomSheetHost.render(fragment.requireActivity(), fragment, webViewFileChooser, state, expand)
            },
            content = { state, expand ->
                Box(Modifier.fillMaxSize().padding(top = paddingValue.calculateTopPadding()).background(Color.White)) {
                    // handleJsEvent is among the keys, so a new callback from the caller rebuilds
                    // the handler. The state holders themselves stay the same objects, so changes
                    // to their values do not rebuild it.
                    val jsHandler = remember(leftBarWidth, density, scale, topBarHeight, page, handleJsEvent) {
                        { data: JsInterfaceDataModel, callback: (Any) -> Unit ->
                            if (data.method == "openContentPage") {
                                // For example, left_bar_width 200.0 at scale 1.5 gives 300 px,
                                // which at density 2 becomes 150.dp. The product is truncated to
                                // Int before toDp, and a missing or non-Double value gives 0.
                                leftBarWidth.value = with(density) { ((data.params["left_bar_width"] as? Double ?: 0.0) * scale.value).toInt().toDp() }
                                topBarHeight.value = with(density) { ((data.params["top_bar_height"] as? Double ?: 0.0) * scale.value).toInt().toDp() }
                                // Setting page recomposes this Box and swaps the embedded view. A
                                // missing or non-String value sets it to "", which removes the
                                // overlay.
                                page.value = data.params["page"] as? String ?: ""
                                // Returning true marks the call as consumed, so handleJsEvent
                                // never sees openContentPage.
                                true
                            } else {
                                handleJsEvent(data, callback)
                            }
                        }
                    }

                    // A scale that is missing or not a Float resets to 1f. The new scale only
                    // affects bar sizes from later openContentPage calls, not the sizes already
                    // stored.
                    val onScaleChanged = remember(scale) {
                        { params: Map<String, Any> ->
                            scale.value = params["scale"] as? Float ?: 1f
                        }
                    }

                    // The file chooser lambda starts the chooser. When the chooser asks for the
                    // sheet, state.show() runs in a coroutine launched from expand.
                    CommonWebView(modifier = Modifier.fillMaxSize(), fragment.requireActivity(), url, allowNavigation, null, { view, callback, params ->
                        fragment.requireActivity().run {
                            webViewFileChooser.launchChooser(this, fragment, onShowSheet = {
                                expand.launch {
                                    state.show()
                                }
                            }, callback = callback, params = params)
                        }
                    }, jsHandler, onScaleChanged, onWebView)

                    // This is drawn after CommonWebView in the same Box, so the embedded page sits
                    // on top of the web view. It is inset by the stored bar sizes.
                    EmbedLocalPagesView(childFragmentManager, page.value, leftBarWidth.value, topBarHeight.value)
                }
            }
        )
    }
}
