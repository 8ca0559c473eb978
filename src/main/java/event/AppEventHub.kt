package event

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.text.AnnotatedString
import app.eventflow.ToastState
import com.blankj.utilcode.util.Utils
import com.fensaren.module_common.R
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_common.model.MainChangePageEventModel
import com.fensaren.module_common.ui.view.CommonDialogInfo
import com.fensaren.module_common.ui.screen2.components.CommonToastSize
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * The app-wide hub: the event flow that the main screen and the home page collect, and the global
 * toast and loading state. The toast and the loading text are ToastState's, which the main screen
 * draws (MainComponent), so a toast or spinner asked for here shows there.
 */
object AppEventHub {

    /** App-wide events; emitting does not wait for slow collectors while the buffer has room. */
    val eventFlow: MutableSharedFlow<EventModel> = MutableSharedFlow(extraBufferCapacity = 64)

    /** The text of the global toast; blank while none shows. */
    val toastText: MutableState<String>
        get() = ToastState.toastText

    /** A styled global toast, shown before [toastText]; null while none shows. */
    val toastAnnotated: MutableState<AnnotatedString?> = mutableStateOf(null)

    /** The icon of the current toast, a drawable resource, or null for none. */
    val toastIcon: Int?
        get() = ToastState.toastIconRes

    /** The size of the current toast. */
    val toastSize: CommonToastSize
        get() = ToastState.toastSize ?: CommonToastSize.MEDIUM

    /** How long the current toast stays, in milliseconds. */
    var toastDuration: Long = DEFAULT_TOAST_DURATION
        private set

    /** The opacity of the current toast's background. */
    var toastBackground: Float = 0.8f
        private set

    /** Whether the global loading indicator shows, and its text. */
    val loadingVisible: MutableState<Boolean> = mutableStateOf(false)
    val loadingText: MutableState<String>
        get() = ToastState.inputText

    /** The global dialog the main screen shows (NewCommonDialogForMainEvent); null while none shows. */
    val commonDialog: MutableState<CommonDialogInfo?> = mutableStateOf(null)

    private const val DEFAULT_TOAST_DURATION = 2000L

    /** Shows [message] as the global toast, with an optional icon and size, for [durationMs]. */
    fun showToast(
        message: String,
        iconRes: Int? = null,
        size: CommonToastSize = CommonToastSize.MEDIUM,
        durationMs: Long = DEFAULT_TOAST_DURATION
    ) {
        toastDuration = durationMs
        toastAnnotated.value = null
        ToastState.showToast(message, iconRes, size)
    }

    /** Shows the global loading indicator with [message], or "Loading" when it is blank. */
    fun showLoading(message: String = "") {
        ToastState.setInput(message.ifBlank { Utils.getApp().getString(R.string.common_loading) })
        loadingVisible.value = true
    }

    fun hideLoading() {
        loadingVisible.value = false
        ToastState.clearInput()
    }

    /** Asks the main screen to show the page [mainPage] ("home", "web_page" with [webPageUrl], ...). */
    fun navigate(mainPage: String, webPageUrl: String? = null) {
        eventFlow.tryEmit(EventModel("main_event_change_page", MainChangePageEventModel(mainPage, webPageUrl)))
    }

    /** Clears the global toast and loading state, as the last screen goes away. */
    fun release() {
        hideLoading()
        toastText.value = ""
        toastAnnotated.value = null
    }
}
