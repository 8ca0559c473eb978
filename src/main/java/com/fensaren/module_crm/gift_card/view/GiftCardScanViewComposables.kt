/*
 * Holds the "waiting for card" prompt as a composable lambda in an object, so any screen can show
 * it by invoking content. A Column stacks a fixed 213 by 160 dp illustration above a centred hint,
 * 16 dp apart and centred horizontally. The image has no content description, so accessibility
 * services skip it and only the text carries the prompt.
 */
package com.fensaren.module_crm.gift_card.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.fensaren.module_crm.R
import theme.AppColorSet
import theme.AppTypography

/**
 * ================================================
 * 礼品卡读卡等待提示
 *
 * 【设计意图】
 * - 等待刷卡的图片，下方居中显示读卡提示文案。
 * ================================================
 */
internal object GiftCardScanViewComposables {

    /**
     * Being a val lambda rather than a function, one instance is shared by every caller; it
     * resolves drawable and string resources while composing, so it can only be invoked inside a
     * composition.
     */
    val content: @Composable () -> Unit = {
        Column(
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Image(
                painterResource(id = R.drawable.ic_wait_card_pay),
                modifier = Modifier
                    .width(213.dp)
                    .height(160.dp),
                contentDescription = null,
            )
            // The colour is applied by copying the body style, so font and size stay as the theme
            // defines them.
            Text(
                text = stringResource(R.string.gift_card_reader_tips),
                textAlign = TextAlign.Center,
                style = AppTypography.body().copy(color = AppColorSet.textPrimary()),
            )
        }
    }
}
