package app.eventflow

import androidx.compose.runtime.mutableStateOf
import app.ext.emitAndAwait
import event.AppEventHub
import kotlinx.coroutines.flow.MutableSharedFlow
import com.blankj.utilcode.util.StringUtils
import com.fensaren.module_common.R
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_common.model.MainChangePageEventModel
import com.fensaren.module_common.ui.screen2.components.CommonToastSize

object ToastState {
    /** 事件流实例 */
    val eventFlow: MutableSharedFlow<EventModel> = AppEventHub.eventFlow

    /** 当前输入文本 */
    val inputText = mutableStateOf("")

    /** Toast 内容 */
    val toastText = mutableStateOf("")

    /** 是否显示 */
    val visibleState = mutableStateOf(true)

    /** 图标资源 */
    var toastIconRes: Int? = null

    /** Toast 尺寸 */
    var toastSize: CommonToastSize? = null


    /**
     * 发送页面切换事件
     */
    suspend fun sendPageChangeEvent(mainPage: String?, webPage: String? = null) {
        // Suspends until emitAndAwait returns. The event name is a plain string key, so sender and
        // receiver must use the same literal.
        eventFlow.emitAndAwait(value = EventModel("main_event_change_page", MainChangePageEventModel(mainPage, webPage)))
    }    /**
     * 清空输入文本
     */
    fun clearInput() {
        inputText.value = ""
    }

    /**
     * 设置输入文本
     */
    fun setInput(text: String) {
        inputText.value = text
    }    /**
     * 显示 Toast，若内容为 null 则使用默认提示。
     *
     * @param text Toast 文本，null 时使用 common_success 字符串
     * @param iconRes Toast 图标资源，默认为成功图标
     * @param size Toast 尺寸，默认为 LARGE
     */    fun showToastOrDefault(
        text: String?,
        iconRes: Int? = R.drawable.ic_toast_success,
        size: CommonToastSize? = CommonToastSize.LARGE
    ) {
        // Only null falls back to common_success; an empty string is shown as is.
        val message = text ?: StringUtils.getString(R.string.common_success)
        showToast(message, iconRes, size)
    }

    /**
     * 显示 Toast。
     *
     * @param text Toast 文本
     * @param iconRes Toast 图标资源，可为 null
     * @param size Toast 尺寸，可为 null
     */
    fun showToast(text: String, iconRes: Int? = null, size: CommonToastSize? = null) {
        toastText.value = text
        // Icon and size are overwritten on every call, so passing null clears the values left by
        // an earlier toast.
        toastIconRes = iconRes
        toastSize = size
    }
}
