/*
 * Renders a settlement outcome panel as a callable composable: the caller builds it with a success
 * flag, the settle items and a close callback, then invokes it inside a composition. A header row
 * and a bottom button frame the content; between them, success lists one card per item, while
 * failure shows an icon and one message. The header's icon button and the bottom button both call
 * the same onClose, so dismissing is left to the caller.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.fensaren.data.change_schedule.model.SettleItem
import com.fensaren.module_home.R

import galneza.ui.DeJaVooSingletons

import theme.AppColors
import theme.AppColors2
import theme.AppTypography

/**
 * Holds only read-only values, so each invocation renders from the same inputs.
 */
internal class SettlementResultBody(
    val success: Boolean,
    val items: List<SettleItem>,
    val onClose: () -> Unit,
) {
    /**
     * Marked composable, so calling the instance must happen inside another composable.
     */
    @Composable
    operator fun invoke() {
        Column(modifier = Modifier.width(520.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            // Rounded only at the top corners; SpaceBetween pins the title left and the close
            // button right.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(72.dp)
                    .background(AppColors.errorColor(), RoundedCornerShape(12.dp, 12.dp))
                    .padding(horizontal = 20.dp, vertical = 10.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(stringResource(R.string.payment_settlement_fail), style = AppTypography.title().copy(color = Color.White))
                IconButton(onClick = onClose, content = DeJaVooSingletons.settlementResultCloseText)
            }

            Spacer(modifier = Modifier.height(20.dp))
            if (success) {
                // Each card gets a trailing 16dp gap, so two items stack as card, 16, card, 16,
                // then the 20dp spacer; an empty list leaves only the spacers.
                items.forEach { item ->
                    SettlementItemCard(item)
                    Spacer(modifier = Modifier.height(16.dp))
                }
            } else {
                // A null content description leaves the icon without spoken text for accessibility
                // services.
                Image(painter = painterResource(R.drawable.ic_fail_svg), contentDescription = null, modifier = Modifier.size(60.dp))
                // First item's error message, or the generic failure text when there is none
                Text(
                    items.getOrNull(0)?.errMessage ?: stringResource(R.string.payment_settlement_fail),
                    modifier = Modifier.padding(top = 12.dp),
                    style = AppTypography.body().copy(color = AppColors.textPrimary())
                )
            }
            Spacer(modifier = Modifier.height(20.dp))
            // Horizontal padding of 40dp per side narrows the 520dp column to a 440dp button.
            Button(
                onClick = onClose,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 40.dp, top = 20.dp, end = 40.dp, bottom = 40.dp),
                colors = ButtonDefaults.buttonColors(backgroundColor = AppColors2.accent()),
                content = DeJaVooSingletons.gotItButtonText
            )
        }
    }

}
