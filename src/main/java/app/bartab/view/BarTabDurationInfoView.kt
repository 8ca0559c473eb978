/*
 * Shows one row with a duration label on the left and its formatted value on the right. The caller
 * passes the duration in milliseconds, and the row turns it into whole minutes before formatting.
 */
package app.bartab.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import app.print2.DurationFormatter

import theme.AppColors2
import theme.AppTypography

import com.fensaren.module_table.R

@Composable
fun barTabDurationInfoView(duration: Long) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives the label all width left over once the value is measured, so a long
        // label is cut with an ellipsis while the value stays whole. The 2 dp end padding keeps a
        // small gap between the two texts.
        Text(
            modifier = Modifier
                .weight(1f)
                .padding(
                    start = 0.dp,
                    top = 0.dp,
                    end = 2.dp,
                    bottom = 0.dp
                ),
            text = stringResource(R.string.bar_tab_duration),
            style = AppTypography.labelTextStyle().copy(color = AppColors2.labelTextColor()),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
        // Integer division truncates, so 119999 ms gives 119 seconds and then 1 minute. A null
        // result from formatDuration shows as an empty string.
        Text(
            // milliseconds to minutes
            text = DurationFormatter.formatDuration(duration / 1000 / 60).orEmpty(),
            style = AppTypography.valueTextStyle().copy(color = AppColors2.valueTextColor()),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    }
}
