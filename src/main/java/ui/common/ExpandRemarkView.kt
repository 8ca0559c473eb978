/*
 * Renders a remark as a localized label, a colon and the remark text inside a clipped, tinted row
 * that switches between a two-line collapsed view and a full view. Two remembered flags drive it:
 * one records whether the collapsed text was cut off, the other whether the user has expanded it.
 * In the collapsed branch, the text layout callback reports overflow, and that decides whether an
 * unfold icon is drawn. Tapping either icon flips the expansion flag, and recomposition then shows
 * the other branch.
 */
package ui.common

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import app.ext.clickableNoIndication
import com.fensaren.module_common.R
import theme.AppColors
import theme.AppShapes
import theme.AppTypography

/**
 * The caller's modifier comes first, so outer size and placement apply before the row's own
 * clipping, background and padding.
 */
@Composable
fun ExpandRemarkView(modifier: Modifier = Modifier, remark: String) {
    Row(
        modifier
            .fillMaxWidth()
            .clip(AppShapes.remarkShape())
            .background(AppColors.remarkBackground())
            .padding(vertical = 12.dp)
            .padding(start = 12.dp, end = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(3.dp),
        verticalAlignment = Alignment.Top
    ) {
        // Only the collapsed text's layout callback sets this, so it starts false and the unfold
        // icon appears one layout pass after overflow is detected; while expanded it keeps its
        // last collapsed value.
        val isOverflowLines = remember { mutableStateOf(false) }
        // Both flags are held with remember, so they survive recomposition but reset when this
        // view leaves the composition.
        val isExpand = remember { mutableStateOf(false) }
        if (!isExpand.value) {
            // Collapsed: at most two lines; the unfold icon only shows when the text is cut off
            val text = buildAnnotatedString {
                withStyle(SpanStyle(color = AppColors.remarkText())) {
                    append(stringResource(R.string.common_remark) + ": ")
                }
                withStyle(SpanStyle(color = AppColors.remarkText())) {
                    append(remark)
                }
            }
            Text(
                text = text,
                style = AppTypography.remarkStyle().copy(color = AppColors.remarkText()),
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                onTextLayout = { textLayoutResult ->
                    isOverflowLines.value = textLayoutResult.hasVisualOverflow
                },
                modifier = Modifier.width(370.dp)
            )
            // A remark that fits within two lines of the 370 dp width gets no icon, so it can
            // never be expanded.
            if (isOverflowLines.value) {
                Image(
                    painter = painterResource(id = R.drawable.ic_remark_unfold),
                    contentDescription = null,
                    modifier = Modifier
                        .size(16.dp)
                        .align(Alignment.Bottom)
                        .clickableNoIndication {
                            isExpand.value = !isExpand.value
                        }
                )
            }
        } else {
            val text = buildAnnotatedString {
                withStyle(SpanStyle(color = AppColors.remarkText())) {
                    append(stringResource(R.string.common_remark) + ": ")
                }
                withStyle(SpanStyle(color = AppColors.remarkText())) {
                    append(remark)
                }
            }
            // Int.MAX_VALUE effectively lifts the line limit, and no layout callback is attached,
            // so the overflow flag is not updated while expanded.
            Text(
                text = text,
                style = AppTypography.remarkStyle().copy(color = AppColors.remarkText()),
                overflow = TextOverflow.Ellipsis,
                maxLines = Int.MAX_VALUE,
                modifier = Modifier.width(370.dp)
            )

            // Drawn unconditionally while expanded, so the user can always fold back; the
            // collapsed branch then measures overflow again.
            Image(
                painter = painterResource(id = R.drawable.ic_remark_fold),
                contentDescription = null,
                modifier = Modifier
                    .size(16.dp)
                    .align(Alignment.Bottom)
                    .clickableNoIndication {
                        isExpand.value = !isExpand.value
                    }
            )

        }
    }
}
