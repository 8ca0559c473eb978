/*
 * Draws one row of a payment summary, with a label followed by a colon and its price, both
 * right-aligned.
 */
package app.checkout.ui2

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import theme.labelColor
import theme.labelTextStyle
import theme.valueColor
import theme.valueTextStyle

@Composable
fun payInfo(name: String, price: String) {
    // The weights split the width left over after the 12dp spacer in a 2:1 ratio. For example,
    // with 300dp available, 288dp remains, so the label gets 192dp and the price gets 96dp.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.End,
        verticalAlignment = Alignment.Top

    ) {
        // Because the weight fixes this Text's width, a long name wraps inside its two-thirds
        // share instead of pushing the price aside.
        Text(
            "$name :",
            modifier = Modifier.weight(2f),
            textAlign = TextAlign.End,
            style = labelTextStyle().copy(color = labelColor())
        )
        Spacer(modifier = Modifier.width(12.dp))
        // The Box fills the price's one-third share and pins the price text to its right edge,
        // vertically centered.
        Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.CenterEnd) {
            Text(
                price,
                textAlign = TextAlign.End,
                style = valueTextStyle().copy(color = valueColor())
            )
        }
    }

}
