/*
 * Loads a shift's tips records for a time range, groups them per staff member, lets the user set
 * tip amounts through a dialog owned by BillViewModel, and submits the edited ones. initTipsScreen
 * builds the table headers and triggers the query that fills staffEnterTipsList.
 * showEnterTipsDialog stores the target staff/item indices and a payment method, then installs a
 * listener on BillViewModel. When that listener fires, setupEnterTips writes the amount into one
 * item or a batch, and bindBillViewModel detaches the listener and resets the selection.
 * saveEnterTips sends every item flagged as edited.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view_model

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.change_schedule.model.EnterTipsItemModel
import com.fensaren.data.change_schedule.model.StaffEnterTipsModel
import com.fensaren.data.change_schedule.model.UnEnterTipsModel
import com.fensaren.data.change_schedule.repository.ChangeScheduleRepository
import com.fensaren.data.order.model.detail_v2.getTipsPaymentMethodName
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_home.R
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel
import kotlinx.coroutines.launch
import app.common.util.PriceFormatter
import com.fensaren.module_common.utils.ShopUtil
import app.common.util.ToastUtil

class ShiftTipsListViewModel(
    private val changeScheduleRepository: ChangeScheduleRepository,
    private val shopRepository: ShopRepository,
) :
    ViewModel() {
    /**
     * When true, an entered amount is applied to every eligible item of the selected staff instead
     * of a single item.
     */
    var showMore: Boolean = false
    /**
     * Selection that setupEnterTips and selectedEnterTipsState index into; set by
     * showEnterTipsDialog and reset to 0 by bindBillViewModel.
     */
    var staffIndex = 0
    var enterTipsIndex = 0

    var loadState = mutableStateOf<LoadState>(LoadState.Loading)
    /**
     * A plain list, not Compose state, so changing it alone does not trigger recomposition.
     */
    var tableHeaders = mutableListOf<String>()
    private val unEnterTipsState = mutableStateOf<UnEnterTipsModel?>(null)
    var staffEnterTipsList = mutableStateListOf<StaffEnterTipsModel>()
    var paymentMethodState = mutableStateOf("")
    val enterTipsItemState by lazy { mutableStateOf<EnterTipsItemModel?>(null) }

    /**
     * Reads the list with the current staffIndex and enterTipsIndex, so both must point at an
     * existing staff and item when this is accessed.
     */
    val selectedEnterTipsState: EnterTipsItemModel
        get() =
            staffEnterTipsList[staffIndex].enterTipsList[enterTipsIndex]

    /**
     * Detaches the tips listener, hides the tips dialog and clears the selection and payment
     * method; enterTipsItemState is left as it was.
     */
    fun bindBillViewModel(billViewModel: BillViewModel) {
        viewModelScope.launch {
            billViewModel.setTipsAmountListener(null)
            billViewModel.setShowTips(false)
            showMore = false
            staffIndex = 0
            enterTipsIndex = 0
            paymentMethodState.value = ""
        }
    }

    // Items shown up to the first already entered one; all items when expanded
    private fun countVisibleEnterTips(
        isShowMore: Boolean,
        enterTipsList: List<EnterTipsItemModel>
    ): Int {
        // Example: enter_status values [false, false, true, false] give 2, so only the first two
        // items are shown; with isShowMore the result is 4.
        var count = enterTipsList.indexOfFirst { it.item.enter_status == true }
        if (count < 0) {
            count = enterTipsList.size
        }
        if (isShowMore) {
            count = enterTipsList.size
        }
        return count
    }

    fun initTipsScreen(start: Long, end: Long) {
        viewModelScope.launch {
            // Cleared first so that calling this again does not duplicate the headers.
            tableHeaders.clear()
            tableHeaders.addAll(
                listOf(
                    StringUtils.getString(R.string.table_meal_number),
                    StringUtils.getString(R.string.bill_number_bill_no),
                    StringUtils.getString(R.string.order_status),
                    StringUtils.getString(R.string.end_checkout_amount) + "(" + PriceFormatter.currencySign + ")",
                    StringUtils.getString(R.string.end_tips_amount) + "(" + PriceFormatter.currencySign + ")",
                    StringUtils.getString(R.string.end_check_out)
                )
            )

            queryUnEnterTipsList(start, end)
        }
    }

    private fun queryUnEnterTipsList(start: Long, end: Long) {
        viewModelScope.launch {
            // Clears earlier results before the request, so a failed request leaves an empty list
            // rather than stale rows.
            loadState.value = LoadState.Loading
            unEnterTipsState.value = null
            staffEnterTipsList.clear()
            val result = changeScheduleRepository.queryUnEnterTipsList(
                ShopUtil.getShopId(shopRepository),
                start,
                end
            )
            if (result.isSuccess) {
                loadState.value = LoadState.Completed
                result.getOrNull()?.let {
                    unEnterTipsState.value = it
                    // Staff with null or empty items are skipped and get no row.
                    unEnterTipsState.value?.staffs?.forEach { item ->
                        val items = item.items
                        if (!items.isNullOrEmpty()) {
                            val enterTipsList = items.map { p ->
                                val tips = p.tips?.amount ?: -1
                                var tipsPayment = ""
                                if (tips > -1) {
                                    val paymentName =
                                        p.tips?.payment_method.getTipsPaymentMethodName()
                                    tipsPayment =
                                        "${PriceFormatter.formatAmount(tips)} / $paymentName"
                                }
                                // The percent starts at 0.0 and the record id and payment method
                                // default to empty strings when absent.
                                EnterTipsItemModel(
                                    p, tips, 0.0,
                                    p.checkout_record_id ?: "",
                                    mutableStateOf(tipsPayment),
                                    p.tips?.payment_method ?: ""
                                )
                            }.toMutableList()
                            staffEnterTipsList.add(
                                StaffEnterTipsModel(
                                    item.staff_name ?: "-",
                                    enterTipsList,
                                    mutableStateOf(countVisibleEnterTips(false, enterTipsList))
                                )
                            )

                        }
                    }
                }
            }
            // A failed request also ends the loading state, leaving unEnterTipsState null and the
            // list empty.
            if (result.exceptionOrNull() != null) {
                loadState.value = LoadState.Completed
            }
        }
    }

    fun saveEnterTips(shiftViewModel: ShiftViewModel) {
        viewModelScope.launch {
            var serummaryList = arrayListOf<EnterTipsItemModel>()
            staffEnterTipsList.forEach { staffTips ->
                serummaryList.addAll(staffTips.enterTipsList)
            }
            val map = mutableListOf<HashMap<String, Any>>()
            val tipList = ArrayList<EnterTipsItemModel>()
            serummaryList.forEach {
                // Only items touched by setupEnterTips are submitted; untouched rows keep their
                // server values.
                if (it.is_already_edited) {
                    tipList.add(it)
                }
            }
            if (tipList.isEmpty()) {
                // Nothing edited means no request and no toast.
                return@launch
            }
            tipList.forEach { tips ->
                map.add(
                    hashMapOf(
                        "amount" to tips.amount,
                        "checkout_record_id" to tips.checkout_record_id,
                        "payment_method" to (tips.payment_method ?: "cash"),
                        "external_payment_id" to (tips.item.transactionId ?: "")
                    )
                )
            }
            val result = changeScheduleRepository.updateEnterTips(
                ShopUtil.getShopId(shopRepository),
                map
            )
            if (result.isSuccess) {
                ToastUtil.showSuccess()
                // On success the shift detail is re-queried and the compel-settle flag is cleared.
                shiftViewModel.queryShiftDetail()
                shiftViewModel.setCompelSettleRunning(false)
            }
            if (result.exceptionOrNull() != null) {
                ToastUtil.showFailure()
            }
        }
    }

    private fun setupEnterTips(tipsAmount: Long) {
        viewModelScope.launch {
            if (showMore) {
                staffEnterTipsList[staffIndex].enterTipsList.filter {
                    // Batch mode only touches items that are not entered, are modifiable, have no
                    // third-party payments, and where neither the item nor its tip is settled;
                    // enter_status must be exactly false, so null is excluded.
                    it.item.enter_status == false && it.item.can_modify == true && it.item.third_party_payment_list.isNullOrEmpty() && it.item.is_settled != true && it.item.tips?.is_settled != true
                }
                    .forEach {
                        it.amount = tipsAmount
                        // Percent is the tip divided by the item amount, with 1 used when the
                        // amount is null. Example: a tip of 500 on an amount of 5000 gives 0.1.
                        it.percent = tipsAmount.toDouble() / (it.item.amount ?: 1)
                        it.tips_show.value =
                            "${PriceFormatter.formatAmount(it.amount)} / ${paymentMethodState.value.getTipsPaymentMethodName()}"
                        it.payment_method = paymentMethodState.value
                        // Marks the item so that saveEnterTips includes it.
                        it.is_already_edited = true
                    }
            } else {
                staffEnterTipsList[staffIndex].enterTipsList[enterTipsIndex].apply {
                    amount = tipsAmount
                    percent = tipsAmount.toDouble() / (this.item.amount ?: 1)
                    tips_show.value =
                        "${PriceFormatter.formatAmount(this.amount)} / ${paymentMethodState.value.getTipsPaymentMethodName()}"
                    this.payment_method = paymentMethodState.value
                    this.is_already_edited = true
                }
            }
        }
    }

    fun showEnterTipsDialog(
        isShowMore: Boolean,
        staffPosition: Int,
        enterTipsPosition: Int,
        billViewModel: BillViewModel,
    ) {
        viewModelScope.launch {
            showMore = isShowMore
            staffIndex = staffPosition
            enterTipsIndex = enterTipsPosition
            if (isShowMore) {
                // Batch mode always starts with "cash" and has no single item to preview.
                paymentMethodState.value = "cash"
                enterTipsItemState.value = null
            } else {
                val staffEnterTipsModel = staffEnterTipsList[staffIndex]
                // Only enterTipsIndex is range-checked. If it is out of range, the payment method
                // and enterTipsItemState keep their earlier values.
                if (staffEnterTipsModel.enterTipsList.size > enterTipsIndex) {
                    val tipsItem =
                        staffEnterTipsModel.enterTipsList[enterTipsIndex]
                    // Prefers the tip's own method, then the first third-party payment, then
                    // "cash".
                    paymentMethodState.value = if (tipsItem.item.tips?.payment_method.isNullOrBlank()) {
                        tipsItem.item.third_party_payment_list?.firstOrNull() ?: "cash"
                    } else {
                        tipsItem.item.tips?.payment_method ?: "cash"
                    }
                    enterTipsItemState.value = tipsItem
                }
            }
            // The listener applies the entered amount using the indices stored above, then resets
            // everything through bindBillViewModel.
            billViewModel.setTipsAmountListener {
                setupEnterTips(it)
                bindBillViewModel(billViewModel)
            }
            billViewModel.setShowTips(true)
        }
    }

    fun showMoreStaff(staffPosition: Int) {
        viewModelScope.launch {
            // Expands the staff's row to show its full item list.
            staffEnterTipsList[staffPosition].showEnterTipsListIndex.value =
                countVisibleEnterTips(true, staffEnterTipsList[staffPosition].enterTipsList)
        }
    }
}
