package com.fensaren.module_order.common.model

import androidx.compose.runtime.mutableStateOf
import com.fensaren.data.shop.model.ReceiptPrintSetting

/**
 * The order's own header as the order screen holds it (table, bar tab name, order type, sub type,
 * meal number and the receipt print setting). OrderBaseViewModel.syncOrderInfo fills it and hands
 * table number and order type on to the customer display's state.
 */
class OrderInfoState {
    private val tableNum = mutableStateOf("")
    private val barTabName = mutableStateOf("")
    private val orderType = mutableStateOf("")
    private val subTypeShow = mutableStateOf("")
    private val mealNumber = mutableStateOf("")
    private val printSetting = mutableStateOf<ReceiptPrintSetting?>(null)

    fun setTableNum(value: String) {
        tableNum.value = value
    }

    fun setBarTabName(value: String) {
        barTabName.value = value
    }

    fun setOrderType(value: String) {
        orderType.value = value
    }

    fun setSubTypeShow(value: String) {
        subTypeShow.value = value
    }

    fun setMealNumber(value: String) {
        mealNumber.value = value
    }

    fun setPrintSetting(value: ReceiptPrintSetting?) {
        printSetting.value = value
    }

    fun getTableNum(): String = tableNum.value

    fun getOrderType(): String = orderType.value
}
