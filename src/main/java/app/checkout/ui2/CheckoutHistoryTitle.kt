/*
 * Defines two composable lambdas for a checkout history section: a centered, localized title block
 * and a fixed vertical gap meant for a lazy list.
 */
package app.checkout.ui2

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.fensaren.module_order_list.R
import theme.titleColor
import theme.titleTextStyle

/**
 * The bottom padding is applied after the 84dp height, so the content area is only 60dp tall.
 * Bottom arrangement puts the title at the foot of that area, which leaves it 24dp above the
 * block's lower edge.
 */
val historyTitle: @Composable () -> Unit = {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .height(84.dp)
            .padding(bottom = 24.dp),
        verticalArrangement = Arrangement.Bottom, // 底部对齐
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The title style is copied so that only its color changes.
        Text(
            text = stringResource(R.string.order_checkout_history),
            style = titleTextStyle().copy(
                color = titleColor(),
            ),
            textAlign = TextAlign.Center
        )
    }

}

/**
 * The LazyItemScope receiver means this lambda can only be invoked inside a lazy list item, such
 * as item(content = historySpacer).
 */
val historySpacer: @Composable LazyItemScope.() -> Unit = {
    Spacer(modifier = Modifier.height(34.dp))
}
