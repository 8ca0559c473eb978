package com.fensaren.module_order.common_order.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.fensaren.module_order.R
import com.fensaren.module_order.common_order.CommonOrderViewModel
import theme.AppColors2
import theme.AppShapes
import ui.common.AppTextField

/**
 * The meal number of an order without a table, typed in the cart header. placeOrder accepts only
 * letters and digits here (and an empty number).
 */
@Composable
fun orderNumberView(viewModel: CommonOrderViewModel) {
    AppTextField(
        value = viewModel.mealNumber.value,
        onValueChange = {
            viewModel.mealNumber.value = it.trim()
            viewModel.orderInfo().setMealNumber(viewModel.mealNumber.value)
        },
        modifier = Modifier
            .padding(horizontal = 20.dp, vertical = 6.dp)
            .fillMaxWidth()
            .background(AppColors2.cardBackground(), AppShapes.buttonShape())
            .padding(horizontal = 12.dp, vertical = 10.dp),
        placeholder = stringResource(R.string.table_meal_number)
    )
}
