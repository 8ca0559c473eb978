package com.fensaren.module_checkout.ui.view

import androidx.annotation.DrawableRes
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.ext.clickableNoIndication
import theme.AppColors
import theme.AppTypography

// A fixed-size button with an icon and a label. When it is disabled, a dimmed
// overlay covers it and reports taps through errTipFunc instead of onClick.
@Composable
fun BillOptionalActionButton(
    modifier: Modifier = Modifier,
    text: String,
    @DrawableRes iconRes: Int,
    width: Dp = 128.dp,
    enabled: Boolean = true,
    backgroundColor: Color = AppColors.actionButtonBackground(),
    tag: String = "",
    contentAlignment: Alignment = Alignment.CenterStart,
    errTipFunc: () -> Unit,
    onClick: () -> Unit
) {
    // The fixed 48dp height gives the overlay's fillMaxSize a bounded area to match the button.
    Box(modifier = modifier
        .width(width)
        .height(48.dp), contentAlignment = Alignment.TopStart) {
        // Padding comes after background, so the colour fills the full width and only the icon and
        // label are inset by 12dp.
        Box(
            modifier = modifier
                .width(width)
                .height(48.dp)
                .background(backgroundColor, RoundedCornerShape(8.dp))
                .padding(start = 12.dp)
                .clickableNoIndication { onClick() },
            contentAlignment = contentAlignment
        ) {
            Row(
                Modifier,
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The text label carries the meaning, so the icon has no content description.
                Image(
                    painter = painterResource(iconRes),
                    contentDescription = null,
                    modifier = Modifier.size(24.dp)
                )
                Spacer(Modifier.width(8.dp))
                Text(
                    text = text,
                    color = AppColors.actionButtonText(),
                    style = AppTypography.actionButtonLabel())
            }
        }
        // The overlay is declared after the content, so it draws on top and takes every tap. While
        // disabled, onClick never fires and only errTipFunc runs. It uses the same 8dp corners so
        // the dimming matches the button shape.
        if(!enabled){
            Box(modifier = Modifier
                .fillMaxSize()
                .background(
                    Color.Black.copy(0.5f),
                    RoundedCornerShape(8.dp)
                )
                .clickableNoIndication { errTipFunc() }
            )
        }
    }
}
