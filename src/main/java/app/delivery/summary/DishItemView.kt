package app.delivery.summary

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import theme.AppColors
import theme.AppTypography

/**
 * One line of the delivery order summary: [title] at the start and [value] at the end, both in
 * [style].
 */
@Composable
fun DishItemView(
    title: String,
    value: String,
    style: TextStyle = AppTypography.bodyText().copy(
        color = AppColors.textPrimary()
    ),
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        Text(
            text = title,
            style = style,
        )
        // The value takes the rest of the width, right-aligned, and wraps rather than pushing the
        // title aside.
        Text(
            modifier = Modifier
                .weight(1f)
                .padding(start = 12.dp),
            text = value,
            textAlign = TextAlign.End,
            style = style,
        )
    }
}
