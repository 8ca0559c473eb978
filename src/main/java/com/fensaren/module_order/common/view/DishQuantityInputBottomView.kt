/*
 * Shows a quantity keypad for the selected dish and applies the confirmed entry to the order's
 * cart. The composable passes each confirmed string to handleQuantityInput, which removes the
 * trailing amount digits, checks the whole count against a limit and, when it passes, writes it to
 * the cart's saleNum and quantityText and then calls refreshCart(false).
 */
package com.fensaren.module_order.common.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel

import com.blankj.utilcode.util.StringUtils
import com.fensaren.module_common.utils.PriceFormatter
import com.fensaren.module_order.R
import com.fensaren.module_order.common.view_model.OrderBaseViewModel
import com.fensaren.module_order.common.view_model.OrderCalculatorViewModel
import app.common.util.ToastUtil

@Composable
fun DishQuantityInputBottomView(viewModel: OrderBaseViewModel) {
    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so the keypad
    // state lives as long as that owner, not just this composition.
    val calculatorModel: OrderCalculatorViewModel = viewModel()
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        QuantityCalculatorView(viewModel, calculatorModel,
            onConfirm = { value -> handleQuantityInput(viewModel,value)}
        )
    }
}


/**
 * There are two branches. When both shopCart() and selectedProduct() are present, the current cart
 * is edited directly. Otherwise, currentShopCart() is reset and then updated.
 */
private fun handleQuantityInput(model: OrderBaseViewModel, inputQuantityStr: String) {
    val c = model.shopCart()
    val p = model.selectedProduct()
    val maxNum = 99
    if (p != null && c != null) {
        if (inputQuantityStr == "0") {
            ToastUtil.showPlainRes(R.string.order_dish_quantity_zero)
            return
        }
        if (inputQuantityStr.isNotEmpty()){
            if (inputQuantityStr.length > PriceFormatter.getAmountDigits()) {
                // The fractional digits are dropped here. For example, if getAmountDigits() is 2,
                // "1200" becomes "12".
                val realInputStr = inputQuantityStr.substring(0, inputQuantityStr.length - PriceFormatter.getAmountDigits())
                val realInt = realInputStr.toInt()
                // A null maxQuantity() falls back to 99.
                val max = model.maxQuantity() ?: maxNum
                if (realInt < 1) {
                    ToastUtil.showPlainRes(R.string.order_dish_quantity_zero)
                    return
                } else if (realInt > max) {
                    val tip = StringUtils.getString(R.string.order_dish_quantity_exceed, max)
                    ToastUtil.showPlainToast(tip)
                    return
                }else {
                    // saleNum is written before quantityText, so the cart refresh reads the new
                    // count.
                    c.saleNum.value = realInt
                    model.quantityText().value = realInt.toString()
                    model.refreshCart(false)
                    return
                }
            }
            // Input no longer than the amount digits is ignored without a message.
            return
        }
        return
    }
    // A missing current cart maps to -1, so the input is ignored.
    var oldVal = model.currentShopCart()?.saleNum?.value ?: -1
    if (oldVal < 0){
        return
    }
    if (inputQuantityStr == "0") {
        ToastUtil.showPlainRes(R.string.order_dish_quantity_zero)
        return
    }
    if (inputQuantityStr.isNotEmpty()){
        if (inputQuantityStr.length > PriceFormatter.getAmountDigits()){
            val realInputStr = inputQuantityStr.substring(0, inputQuantityStr.length - PriceFormatter.getAmountDigits())
            val realInt = realInputStr.toInt()
            // Without a selected product the quantity is capped at 99
            if (realInt < 1) {
                ToastUtil.showPlainRes(R.string.order_dish_quantity_zero)
                return
            } else if (realInt > 99){
                val tip = StringUtils.getString(R.string.order_dish_quantity_exceed, 99)
                ToastUtil.showPlainToast(tip)
                return
            } else {
                // resetCart runs first, and the new count is then written onto whatever
                // currentShopCart() returns afterwards.
                model.resetCart()
                model.currentShopCart()!!.saleNum.value = realInt
                model.quantityText().value = model.currentShopCart()?.saleNum?.value.toString()
                model.refreshCart(false)
                return
            }
        }else{
            return
        }
    }
}
