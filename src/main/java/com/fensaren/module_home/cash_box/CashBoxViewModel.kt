/*
 * Holds the Compose state for a cash-box screen: the pay-in and pay-out note options, the clerk
 * list, the date and note filters, and a paged list of cash records. The record query lives in one
 * mutable map, cashListQueryParams, which getCashOperationList builds and passes to the
 * repository's pager. Later filter changes clear and refill that same map in place, then call
 * refresh on the LazyPagingItems that the UI hands in through setPagingItems. Custom notes are
 * added straight into the option lists, while deletions are staged in pendingCustomNotes until
 * saveCustomNote writes them back.
 */
package com.fensaren.module_home.cash_box

import android.content.Context
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import androidx.paging.compose.LazyPagingItems
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.Utils
import com.fensaren.data.cash_box.model.AccountsModel
import com.fensaren.data.cash_box.model.CashOperationModel
import com.fensaren.data.cash_box.model.CashRecordList
import com.fensaren.data.cash_box.model.PayInOutOptionList
import com.fensaren.data.cash_box.repository.CashBoxRepository
import com.fensaren.data.order.exception.ShiftIsNotOpenException
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_home.R
import app.common.util.CashBoxHelper
import com.fensaren.module_common.utils.ShopUtil
import app.common.util.StringResourceUtils
import app.common.util.ToastUtil
import app.format.TimezoneDateManager
import app.print3.PrinterHelper
import preference.PreferenceStore
import dialog2.TitledDatePickerDialog
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

/**
 * Each repository call is keyed by the shop id that ShopUtil derives from shopRepository, and all
 * work runs in viewModelScope.
 */
class CashBoxViewModel(
    private val shopRepository: ShopRepository,
    private val cashBoxRepository: CashBoxRepository,
    private val printerRepository: PrinterRepository,
) : ViewModel() {
    private var loadingJob: TitledDatePickerDialog? = null
    private var refreshJob: TitledDatePickerDialog? = null
    private var pagingDataFlow: Flow<PagingData<CashRecordList>>? = null
    /**
     * Built first by getCashOperationList, or by refreshParamsAndRequest if that runs earlier;
     * refreshList reads it, so it must be assigned before a refresh.
     */
    private lateinit var cashListQueryParams: MutableMap<String, Any>
    /**
     * Stays null until the UI calls setPagingItems, and until then refreshList updates the map but
     * refreshes nothing.
     */
    private var pagingItems: LazyPagingItems<CashRecordList>? = null
    private val loadState = mutableStateOf<LoadState>(LoadState.NoLoading)
    private val selectedAccount = mutableStateOf<AccountsModel?>(null)
    private val selectedOptionName = mutableStateOf("")
    private val customNote = mutableStateOf("")
    private val operationCategory = mutableStateOf("")
    private val startDate = mutableStateOf("")
    private val endDate = mutableStateOf("")
    private val showAddNoteDialog = mutableStateOf(false)
    private val showDeleteDialog = mutableStateOf(false)
    private val firstOpenCashBox = mutableStateOf(false)
    private val shiftNotOpen = mutableStateOf(false)
    private val payInOptions = mutableStateListOf<PayInOutOptionList>()
    private val payOutOptions = mutableStateListOf<PayInOutOptionList>()
    /**
     * -1 means no note is selected, and saveCustomNote resets it to that value.
     */
    private val selectedNoteIndex = mutableStateOf(-1)
    private val addingNote = mutableStateOf(false)
    private val selectionMode = mutableStateOf(false)
    /**
     * Working copy of a note list edited in selection mode; deletions only reach the repository
     * when saveCustomNote runs.
     */
    private val pendingCustomNotes = mutableStateListOf<PayInOutOptionList>()
    private val customNoteInput = mutableStateOf("")
    /**
     * Either "pay_in" or "pay_out" picks which option list the note methods act on; any other
     * value makes them do nothing.
     */
    private val noteType = mutableStateOf("")
    /**
     * Replaced by the repository callback with each cash-record response, so it follows the most
     * recently loaded page.
     */
    private val cashOperation = mutableStateOf<CashOperationModel?>(null)
    private val clerks = mutableStateListOf<AccountsModel>()

    fun getEndDate() = endDate
    fun getSelectedAccount() = selectedAccount
    fun getCustomNote() = customNote
    fun getOperationCategory() = operationCategory.value
    fun getStartDate() = startDate
    fun getSelectedOptionName() = selectedOptionName
    fun getLoadingJob() = loadingJob

    /**
     * Both dates start as today in yyyy-MM-dd form and are set before getCashOperationList, so the
     * first query covers only today. The three loaders each launch their own coroutine, so they
     * run independently and in no fixed order of completion.
     */
    fun initPage() {
        viewModelScope.launch {
            startDate.value = TimeUtils.date2String(
                Date(),
                TimezoneDateManager.createDateFormat("yyyy-MM-dd", Locale.getDefault())
            )
            endDate.value = startDate.value
            getCashDrawerOperationSetting()
            getCashOperationList()
            getClerkList()
        }
    }

    /**
     * Outside selection mode nothing counts as selected. Inside it, a match needs an option of the
     * same name in the pending list whose isEnum is not true, so built-in options never show as
     * selected.
     */
    fun isOptionSelected(option: PayInOutOptionList): Boolean {
        if (selectionMode.value) {
            val selected = pendingCustomNotes.any {
                it.name == option.name && it.isEnum != true
            }
            return selected
        }
        return false
    }

    fun getSelectionMode() = selectionMode
    fun getFirstOpenCashBox() = firstOpenCashBox
    fun getAddingNote() = addingNote
    fun getShowAddNoteDialog() = showAddNoteDialog
    fun getShowDeleteDialog() = showDeleteDialog
    fun isShiftNotOpen() = shiftNotOpen.value

    /**
     * After the first-open check, the drawer is triggered both through CashBoxHelper and through
     * every universal receipt printer of the shop, and the open is then reported to the
     * repository. The loading toast stays up across all three steps.
     */
    fun openCashBox(context: Context) {
        viewModelScope.launch {
            // The preference defaults to true, so on a fresh install the first call sees true and
            // only clears the flag.
            firstOpenCashBox.value =
                PreferenceStore.get(Utils.getApp(), "preference_key_first_open_cash_box", true)
            // The very first open only clears the flag; the drawer stays closed.
            if (firstOpenCashBox.value) {
                PreferenceStore.put(Utils.getApp(), "preference_key_first_open_cash_box", false)
                return@launch
            }
            ToastUtil.showLoading()
            CashBoxHelper.openCashBox(context)
            val printers = printerRepository.getUniversalReceiptPrinters(ShopUtil.getShopId(shopRepository))
            PrinterHelper.openCashBox(printers)
            cashBoxRepository.openCashBox(ShopUtil.getShopId(shopRepository))
            ToastUtil.cancel()
        }
    }

    /**
     * The note sent is option.enum unless that is null or empty, in which case the option name is
     * used: enum "add_change" sends "add_change", while enum "" or null sends the name. A success
     * refreshes the list and then opens the drawer.
     */
    fun submitCashOperation(option: PayInOutOptionList, operationType: String, amount: Long, context: Context) {
        viewModelScope.launch {
            val result = cashBoxRepository.operationCashBox(
                ShopUtil.getShopId(shopRepository),
                amount,
                option.enum?.ifEmpty { option.name } ?: option.name,
                operationType
            )
            if (result.isSuccess) {
                refreshList()
                openCashBox(context)
            }
            // A closed shift only raises the shiftNotOpen flag for the UI to react to; every other
            // failure shows the generic failure toast.
            result.exceptionOrNull()?.let {
                when (it) {
                    is ShiftIsNotOpenException -> {
                        setShiftNotOpen(true)
                    }

                    else -> {
                        ToastUtil.showFailure()
                    }
                }
            }
        }
    }

    fun refreshList() {
        viewModelScope.launch {
            // shop_id is rewritten on each refresh so the paged query always uses the current
            // shop.
            cashListQueryParams["shop_id"] = ShopUtil.getShopId(shopRepository)
            pagingItems?.refresh()
        }
    }

    fun refreshParamsAndRequest() {
        viewModelScope.launch {
            // The two "others_reason" values stand for the generic Others note, so they set the
            // category from their prefix and search for notes "others". For example, customNote
            // "pay_out_others_reason" gives operation_type "pay_out" and notes "others". Any other
            // note is searched as typed, with selectedOptionName as the category.
            val (category, name) = when {
                customNote.value == "pay_in_others_reason" -> "pay_in" to "others"
                customNote.value == "pay_out_others_reason" -> "pay_out" to "others"
                else -> selectedOptionName.value to customNote.value
            }
            val params = getPagingParams(
                selectedAccount.value?.user_id ?: "",
                category,
                startDate.value,
                endDate.value,
                name
            )
            // Assigns the lateinit map when getCashOperationList has not yet run, so the clear
            // below cannot fail on an uninitialized field.
            if (!::cashListQueryParams.isInitialized) {
                cashListQueryParams = getPagingParams(
                    operationCategory.value,
                    selectedOptionName.value,
                    startDate.value,
                    endDate.value,
                    customNote.value
                )
            }
            // The map is cleared and refilled rather than replaced, so the object passed to the
            // pager keeps its identity.
            cashListQueryParams.clear()
            cashListQueryParams.putAll(params)
            refreshList()
        }
    }

    /**
     * Only clears a note that was already typed, and only when the option really changes; the
     * caller still has to store the new name itself.
     */
    fun onSelectedOptionChanged(name: String) {
        if (selectedOptionName.value != name && customNote.value.isNotEmpty()) {
            customNote.value = ""
        }
    }

    fun saveCustomNote() {
        viewModelScope.launch {
            selectedNoteIndex.value = -1
            // The pending list goes into the pay-in or the pay-out slot according to noteType, and
            // null goes into the other slot.
            cashBoxRepository.updateCashDrawerOperationSetting(
                ShopUtil.getShopId(shopRepository),
                if (noteType.value == "pay_in") pendingCustomNotes else null,
                if (noteType.value == "pay_out") pendingCustomNotes else null
            )

            // The local list is replaced with the pending copy and the copy is emptied, so the
            // next selection session starts fresh.
            if (noteType.value == "pay_in") {
                payInOptions.clear()
                payInOptions.addAll(pendingCustomNotes)
                pendingCustomNotes.clear()
            }
            if (noteType.value == "pay_out") {
                payOutOptions.clear()
                payOutOptions.addAll(pendingCustomNotes)
                pendingCustomNotes.clear()
            }
            noteType.value = ""
            selectionMode.value = false
        }
    }

    fun setPagingDataFlow(flow: Flow<PagingData<CashRecordList>>?) {
        this.pagingDataFlow = flow
    }

    fun setRefreshJob(dialog: TitledDatePickerDialog?) {
        this.refreshJob = dialog
    }

    fun setPagingItems(items: LazyPagingItems<CashRecordList>?) {
        this.pagingItems = items
    }

    fun setLoadState(state: LoadState) {
        loadState.value = state
    }

    fun setShiftNotOpen(value: Boolean) {
        shiftNotOpen.value = value
    }

    fun setLoadingJob(dialog: TitledDatePickerDialog?) {
        this.loadingJob = dialog
    }

    /**
     * New notes are saved at once rather than staged; the repository call for pay-in passes only
     * the pay-in list, while the pay-out branch passes null for pay-in.
     */
    fun addCustomNote() {
        viewModelScope.launch {
            if (noteType.value == "pay_in") {
                // Duplicates are checked against display labels, so input equal to a localized
                // built-in label, such as the text resolved for routine_deposit, is rejected just
                // like an existing custom name.
                val noteName = payInOptions.map {
                    resolveOptionLabel(it)
                }
                if (noteName.contains(customNoteInput.value)) {
                    ToastUtil.showPlainRes(R.string.remark_has_already_existed)
                    return@launch
                }
                // Both branches leave the new note first in the list; adding at index 0 and
                // appending only differ when the list is empty.
                if (payInOptions.isNotEmpty()) {
                    payInOptions.add(0, PayInOutOptionList(name = customNoteInput.value))
                } else {
                    payInOptions.add(PayInOutOptionList(name = customNoteInput.value))
                }
                // Input is cleared and adding mode ends before the save call, so the UI closes
                // whether or not the save succeeds.
                customNoteInput.value = ""
                addingNote.value = false
                cashBoxRepository.updateCashDrawerOperationSetting(
                    ShopUtil.getShopId(shopRepository),
                    payInOptions
                )
            }
            if (noteType.value == "pay_out") {
                val noteName = payOutOptions.map {
                    resolveOptionLabel(it)
                }
                if (noteName.contains(customNoteInput.value)) {
                    ToastUtil.showPlainRes(R.string.remark_has_already_existed)
                    return@launch
                }
                if (payOutOptions.isNotEmpty()) {
                    payOutOptions.add(0, PayInOutOptionList(name = customNoteInput.value))
                } else {
                    payOutOptions.add(PayInOutOptionList(name = customNoteInput.value))
                }
                customNoteInput.value = ""
                addingNote.value = false
                cashBoxRepository.updateCashDrawerOperationSetting(
                    ShopUtil.getShopId(shopRepository),
                    null,
                    payOutOptions
                )
            }
        }
    }

    fun resetForm() {
        selectedAccount.value = null
        selectedOptionName.value = ""
        customNote.value = ""
        // Resets the range to today, matching initPage, and then re-runs the query with the
        // cleared filters.
        startDate.value = TimeUtils.date2String(
            Date(),
            TimezoneDateManager.createDateFormat("yyyy-MM-dd", Locale.getDefault())
        )
        endDate.value = startDate.value
        refreshParamsAndRequest()
    }

    /**
     * Removes only from the staged list, by equality; the change reaches the repository through
     * saveCustomNote.
     */
    fun deleteCustomNote(option: PayInOutOptionList) {
        viewModelScope.launch {
            if (pendingCustomNotes.contains(option)) {
                pendingCustomNotes.remove(option)
            }
        }
    }

    fun getCustomNoteInput() = customNoteInput
    fun getNoteType() = noteType

    fun getCashDrawerOperationSetting() {
        viewModelScope.launch {
            val result = cashBoxRepository.getCashDrawerOperationSetting(ShopUtil.getShopId(shopRepository))
            // A failed load leaves both lists as they were; a success with a missing list leaves
            // that list empty.
            if (result.isSuccess) {
                val setting = result.getOrNull()
                payInOptions.clear()
                setting?.pay_in_option_list?.let {
                    payInOptions.addAll(it)
                }
                payOutOptions.clear()
                setting?.pay_out_option_list?.let {
                    payOutOptions.addAll(it)
                }
            }
        }
    }

    fun getPagingDataFlow() = pagingDataFlow

    fun getCashOperationList() {
        viewModelScope.launch {
            cashListQueryParams = getPagingParams(
                operationCategory.value,
                selectedOptionName.value,
                startDate.value,
                endDate.value,
                customNote.value
            )
            // cachedIn shares the loaded pages within viewModelScope, so collecting the flow again
            // reuses them until a refresh.
            pagingDataFlow = cashBoxRepository.getCashRecordPages(
                cashListQueryParams
            ) { response ->
                cashOperation.value = response
            }.cachedIn(viewModelScope)
            // Completed is set as soon as the flow is built, not when the first page arrives.
            loadState.value = LoadState.Completed
        }
    }

    fun getCashOperation() = cashOperation
    fun getClerks() = clerks

    fun getClerkList() {
        viewModelScope.launch {
            val result = cashBoxRepository.getClerkList(ShopUtil.getShopId(shopRepository))
            // A failed request keeps the previous clerks, while a success with no accounts empties
            // the list.
            if (result.isSuccess) {
                val list = result.getOrNull()
                clerks.clear()
                list?.accounts?.let {
                    clerks.addAll(it)
                }
            }
        }
    }

    fun getPendingCustomNotes() = pendingCustomNotes
    fun getRefreshJob() = refreshJob
    fun getPagingItems() = pagingItems
    fun getSelectedNoteIndex() = selectedNoteIndex
    fun getLoadState() = loadState.value

    /**
     * Every query asks for page 1 with 20 rows. A blank start or end string sends 0L for that
     * bound.
     */
    suspend fun getPagingParams(
        userId: String,
        type: String,
        startTime: String,
        endTime: String,
        note: String,
    ) = mutableMapOf<String, Any>(
        "shop_id" to ShopUtil.getShopId(shopRepository),
        "page_size" to 20,
        "page_num" to 1,
        "user_id" to userId,
        "operation_type" to type,
        "notes" to note,
        "start_at" to if (startTime.isBlank()) 0L else TimezoneDateManager.stringToMillis(startDate.value, "yyyy-MM-dd"),
        // End of the selected day: one day later minus one millisecond
        "end_at" to if (endTime.isBlank()) 0L else TimezoneDateManager.stringToMillis(
            endDate.value,
            "yyyy-MM-dd"
        ) + 86400000 - 1L
    )

    fun getPayInOptions() = payInOptions

    /**
     * Five built-in enum keys map to localized strings. Any other enum, including null, falls back
     * to the option's own name, which is how custom notes are shown.
     */
    fun resolveOptionLabel(option: PayInOutOptionList): String = when (option.enum) {
        "others" -> StringResourceUtils.getString2(R.string.common_notes_other)
        "routine_deposit" -> StringResourceUtils.getString2(R.string.common_notes_routine_deposit)
        "add_change" -> StringResourceUtils.getString2(R.string.common_notes_add_change)
        "buy_inventory" -> StringResourceUtils.getString2(R.string.common_notes_buy_inventory)
        "cash_withdrawal" -> StringResourceUtils.getString2(R.string.common_notes_cash_withdrawal)
        else -> option.name
    }

    fun getPayOutOptions() = payOutOptions
}
