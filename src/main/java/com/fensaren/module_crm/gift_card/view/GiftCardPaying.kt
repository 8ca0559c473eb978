package com.fensaren.module_crm.gift_card.view

import androidx.annotation.StringRes
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fensaren.module_common.utils.PriceFormatter
import theme.AppColorSet

/** The customer display while a gift card pays: the notice ([textRes]) and the amount it pays. */
@Composable
fun GiftCardPaying(@StringRes textRes: Int, amount: Long) {
    Column(
        modifier = Modifier.fillMaxSize().background(Color.White),
        verticalArrangement = Arrangement.spacedBy(20.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(text = stringResource(textRes), color = AppColorSet.getSecondaryTextColor(), fontSize = 32.sp)
        Text(
            text = PriceFormatter.formatCurrency(amount),
            color = AppColorSet.getPrimaryTextColor(),
            fontSize = 48.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
}
