package com.fensaren.module_order.common.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fensaren.export_db.entity.isPizzaBuilder
import com.fensaren.hardware.screen2.getScaleValue
import com.fensaren.module_order.common.model.ShopCartModel
import com.fensaren.module_order.common.model.getPizzaModifierShowText
import com.fensaren.module_order.common.view_model.OrderBaseViewModel
import theme.AppColors2

/**
 * The customer display's view of the pizza being built at the till ([cart], the view model's
 * current cart): its name and the size and toppings chosen so far, at the bottom of the display.
 * Other dishes show nothing here.
 */
@Composable
fun pizzaBuilderSpecPanelScreen2(viewModel: OrderBaseViewModel, cart: ShopCartModel) {
    if (!cart.dishModel.isPizzaBuilder() || viewModel.getCurrentCart() !== cart) return
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.BottomCenter) {
        Column(
            Modifier
                .fillMaxWidth()
                .background(AppColors2.cardBackground())
                .padding(horizontal = getScaleValue(40).dp, vertical = getScaleValue(24).dp)
        ) {
            Text(
                text = cart.dishModel.name,
                style = TextStyle(color = AppColors2.textPrimary(), fontSize = getScaleValue(28).sp, fontWeight = FontWeight.W600)
            )
            Text(
                text = cart.getPizzaModifierShowText(false),
                modifier = Modifier.padding(top = getScaleValue(8).dp),
                style = TextStyle(color = AppColors2.textSecondary(), fontSize = getScaleValue(20).sp)
            )
        }
    }
}
