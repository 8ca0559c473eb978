/*
 * Drives a shift-change screen. Compose MutableState and SnapshotStateList holders carry state for
 * the UI to read, and methods launched in viewModelScope call the shop and schedule repositories
 * and write the results back into those holders. Most network actions follow the same path: turn
 * loading on, call a repository, turn loading off, show a toast or dialog, then call refresh
 * whether the call succeeded or failed. Getting off work has two steps: getOff stores a deferred
 * action in afterGetOffAction, then either runs it at once or returns with it still pending behind
 * a tips dialog.
 */
package com.fensaren.module_home.change_schedule.view_model

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fensaren.data.change_schedule.model.SettleItem
import com.fensaren.data.change_schedule.model.ShiftInfoItemModel
import com.fensaren.data.change_schedule.repository.ChangeScheduleRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.module_common.utils.FeatureUtil
import com.fensaren.module_common.utils.ShopUtil
import com.fensaren.module_home.R
import com.fensaren.module_home.change_schedule.getoff.IxriToViewModel
import com.fensaren.project_common.net.CommonApiException
import ext.orFalse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import app.utils.FileUploader
import app.common.util.ToastUtil

class ShiftViewModel : ViewModel, DefaultLifecycleObserver {
    private val shopRepository: ShopRepository
    private val changeScheduleRepository: ChangeScheduleRepository

    val panelState: MutableState<Any?>
    val selectionState: MutableState<Any?>
    val filterState: MutableState<Any?>
    val summaryState: MutableState<Any?>
    val reportState: MutableState<Any?>
    val printState: MutableState<Any?>
    val detailState: MutableState<Any?>
    val shiftInfoState: MutableState<Any?>
    val terminalState: MutableState<Any?>
    val settleResultVisible: MutableState<Boolean>
    val recordList: SnapshotStateList<Any?>

    private val editingState: MutableState<Boolean>
    private val printingState: MutableState<Boolean>
    private val uploadingState: MutableState<Boolean>
    private val refreshingState: MutableState<Boolean>
    private val expandedState: MutableState<Boolean>
    private val confirmingState: MutableState<Boolean>
    private val submittingState: MutableState<Boolean>
    private val syncingState: MutableState<Boolean>
    private val switchingState: MutableState<Boolean>
    private val exportingState: MutableState<Boolean>
    private val shiftListState: MutableState<List<*>?>

    var remark: String

    /**
     * Holds the rest of getOff. It is left set when getOff stops because of unentered tips. When
     * invoked, it sets itself back to null, so a later safe call through
     * afterGetOffAction?.invoke() does nothing.
     */
    var afterGetOffAction: (() -> Unit)? = null

    /**
     * These read-only views wrap private states so that only this class writes them. A composable
     * that reads one of them is recomposed when the underlying state changes.
     */
    val isEditing: Boolean
        get() = editingState.value

    val isPrinting: Boolean
        get() = printingState.value

    val isUploading: Boolean
        get() = uploadingState.value

    val isRefreshing: Boolean
        get() = refreshingState.value

    val isExpanded: Boolean
        get() = expandedState.value

    val isConfirming: Boolean
        get() = confirmingState.value

    /**
     * Equality comes from the data class and the contents of the list. Shop "s" with ids [a, b]
     * equals another key with "s" and [a, b], but not one with [b, a].
     */
    data class ShiftDetailReportCacheKey(val shopId: String, val shiftIds: List<String>)

    fun loadSettleItems() {
        viewModelScope.launch {
            setLoading(true)
            // Each branch below clears loading on its own path, so neither outcome leaves the
            // loading indicator on.
            changeScheduleRepository.getSettleList(ShopUtil.getShopId(shopRepository), settleTypes, false)
                .onSuccess { list ->
                    setLoading(false)
                    // The result dialog is only shown when at least one settlement is abnormal
                    if (list?.any { it.settleStatus == "abnormal" }.orFalse()) {
                        // The old items are cleared before the new ones are added, so the dialog
                        // lists only the latest response.
                        settleItems.clear()
                        // In this branch, list is never null: for a null list, any() gives null
                        // and orFalse turns that into false, which leads to the else branch.
                        list?.let { settleItems.addAll(it) }
                        settleResultVisible.value = true
                    } else {
                        ToastUtil.cancel()
                    }
                    // Refresh runs on both success and failure, so the screen reloads whatever the
                    // outcome.
                    refresh()
                }
                .onFailure { error ->
                    setLoading(false)
                    // On failure the dialog always opens. For any error that is not a
                    // CommonApiException, it opens with an empty list.
                    settleResultVisible.value = true
                    settleItems.clear()
                    (error as? CommonApiException)?.let {
                        settleItems.add(SettleItem(it.msg))
                    }
                    refresh()
                }
        }
    }

    fun uploadBusinessData(filePath: String?, resultTag: String?, resultFlag: Boolean, showProgress: Boolean) {
        viewModelScope.launch {
            // Each setting falls back on its own (an empty value, or 0 for the port), so
            // FileUploader always receives non-null arguments.
            val host = shopOperateSetting?.upload_business_data_setting?.host ?: ""
            val port = shopOperateSetting?.upload_business_data_setting?.port ?: 0
            val username = shopOperateSetting?.upload_business_data_setting?.username ?: ""
            val password = shopOperateSetting?.upload_business_data_setting?.password ?: ""
            val uploader = FileUploader(host, port, username, password)
            if (showProgress) {
                ToastUtil.showLoading(R.string.end_upload)
            }
            // This flag is shared between the upload callback and the polling loop below, and the
            // callback clears it to end the loop.
            var uploading = true
            uploader.upload(filePath) { success: Boolean ->
                uploading = false
                if (success) {
                    ToastUtil.showPlainRes(R.string.end_upload_successful)
                } else {
                    ToastUtil.showFailureIcon(R.string.end_not_uploaded)
                }
                onBusinessDataUploaded(resultTag, success, resultFlag, showProgress)
            }
            // Without progress the coroutine ends here. The callback still shows the result toast
            // and calls onBusinessDataUploaded when the upload finishes.
            if (!showProgress) {
                return@launch
            }
            // Keep the progress message on screen until the uploader reports back
            while (uploading) {
                // The loading message is re-shown every 1.5 s. For an upload that reports back
                // after 4 s, the loop shows it at 0, 1.5 and 3 s, then exits at its 4.5 s check.
                ToastUtil.showLoading(R.string.end_upload)
                delay(1500L)
            }
        }
    }

    fun dismissPromptAndProceed() {
        // The prompt is hidden before proceed runs, so proceed never starts with the prompt still
        // visible.
        setPromptVisible(false)
        proceed()
    }

    fun setSubmitting(value: Boolean) {
        submittingState.value = value
    }

    fun startBatchCapture() {
        viewModelScope.launch {
            setLoading(true)
            // This follows the same loading, toast and refresh pattern as loadSettleItems, but
            // shows no dialog.
            changeScheduleRepository.batchCapture(ShopUtil.getShopId(shopRepository))
                .onSuccess {
                    setLoading(false)
                    ToastUtil.showPlainRes(R.string.payment_terminal_batch_capture_successful)
                    refresh()
                }
                .onFailure {
                    setLoading(false)
                    ToastUtil.showPlainRes(R.string.payment_terminal_batch_capture_failed)
                    refresh()
                }
        }
    }

    fun openUrl(context: Context, url: String) {
        viewModelScope.launch {
            // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context passed in is not an
            // Activity.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    fun setSyncing(value: Boolean) {
        syncingState.value = value
    }

    fun loadIxriTo(ixriToViewModel: IxriToViewModel, model: ShiftInfoItemModel, isEnd: Boolean) {
        viewModelScope.launch {
            // The call runs in this ViewModel's scope, not in a scope belonging to
            // ixriToViewModel.
            ixriToViewModel.loadStat(model, isEnd)
        }
    }

    fun setSwitching(value: Boolean) {
        switchingState.value = value
    }

    fun setExporting(value: Boolean) {
        exportingState.value = value
    }

    fun getOff(ixriToViewModel: IxriToViewModel) {
        viewModelScope.launch {
            // The current shift is captured now, so the deferred action loads stats for this shift
            // even if currentShift changes before the action runs.
            val shift = currentShift
            afterGetOffAction = {
                setTipsDialogVisible(false)
                afterGetOffAction = null
                CoroutineScope(Dispatchers.IO).launch {
                    ixriToViewModel.loadStat(shift)
                }
            }
            // Tips that were not entered yet have to be handled before getting off
            if (FeatureUtil.isTipsEnabled()) {
                // A null shift or null tips counts as 0 and lets getOff continue. A count of 2,
                // for example, closes the get-off dialog, opens the tips dialog and returns with
                // the action still pending.
                val unEnteredTipsCount = shift?.tips?.un_enter_tips_count ?: 0L
                if (unEnteredTipsCount > 0L) {
                    setGetOffDialogVisible(false)
                    setTipsDialogVisible(true)
                    return@launch
                }
            }
            // The get-off dialog closes first, then the stored action hides the tips dialog and
            // starts the stat load.
            setGetOffDialogVisible(false)
            afterGetOffAction?.invoke()
        }
    }

    fun setShiftList(list: List<*>?) {
        shiftListState.value = list
    }

    fun loadShopItems(firstKey: String?, secondKey: String?) {
        viewModelScope.launch {
            shopRepository.getShopItems(ShopUtil.getShopId(shopRepository), firstKey, secondKey, true)
                .onSuccess { list ->
                    shopItems.clear()
                    shopItems.addAll(list)
                    shopItemsFlow.value = list
                }
        }
    }
}
