/*
 * Two fixed-size call cards, one for an entry already handled and one for an entry still waiting,
 * each showing a title, an optional one-line remark and a time. The handled card also names the
 * handler and overlays a status badge in its top-right corner. The waiting card is a single click
 * target that reports to the caller through onClick. Its right panel holds a tick image and the
 * handled label. The two share only the theme values and the rule that a null or blank remark is
 * left out.
 */
package app.fenvetix.ui2

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.ext.clickableNoIndication
import app.format.TimezoneDateManager
import com.fensaren.module_home.R
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography

@Composable
fun HandledItemView(
    title: String?,
    remark: String?,
    time: Long,
    handler: String?
) {
    // The card is fixed at 253 by 124 dp, so the content sits at the top and any height it does
    // not use stays empty rather than shrinking the card.
    Box(
        modifier = Modifier
            .width(253.dp)
            .height(124.dp)
            .background(Color.White, AppShapes.medium)
            .border(1.dp, AppColors2.borderColor, AppShapes.medium),
        contentAlignment = Alignment.TopStart
    ) {
        // The column fills the whole card, so the badge drawn after it sits above its top-right
        // area.
        Column(
            modifier = Modifier
                .align(Alignment.TopStart)
                .padding(top = 16.dp)
                .padding(horizontal = 16.dp)
                .fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Column(
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = title.orEmpty(),
                    style = AppTypography.bodyMedium.copy(color = AppColors2.textPrimary)
                )

                Column(
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    // A null or blank remark removes the line entirely, and the 8 dp spacing
                    // closes up around it.
                    if (!remark.isNullOrBlank()) {
                        Text(
                            text = remark,
                            style = AppTypography.bodySmall.copy(color = AppColors2.textPrimary),
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1
                        )
                    }
                    
                    // A null handler still shows the label and the colon, with nothing after it.
                    Text(
                        text = "${stringResource(R.string.call_waiter_handle_person)} : ${handler.orEmpty()}",
                        style = AppTypography.bodySmall.copy(color = AppColors2.textPrimary)
                    )

                    // The time is always shown as a formatted date here, unlike the waiting card's
                    // elapsed count.
                    Text(
                        text = TimezoneDateManager.formatMillis(time, "yyyy MM-dd HH:mm"),
                        style = AppTypography.bodySmall.copy(color = AppColors2.textPrimary)
                    )
                }
            }
        }

        // This second child of the outer box is drawn after the column, so the 62 by 30 dp badge
        // paints on top at the top-end corner, inset 16 dp.
        Box(
            modifier = Modifier
                .padding(top = 16.dp, end = 16.dp)
                .size(width = 62.dp, height = 30.dp)
                .background(AppColors2.badgeBackground, AppShapes.small)
                .align(Alignment.TopEnd),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = stringResource(R.string.call_waiter_handled),
                style = AppTypography.labelLarge.copy(color = AppColors2.successColor)
            )
        }
    }
}

@Composable
fun ToHandleItemView(
    title: String?,
    remark: String?,
    time: Long,
    onClick: () -> Unit
) {
    // The whole 253 by 104 dp card is the click target and calls onClick.
    Box(
        modifier = Modifier
            .width(253.dp)
            .height(104.dp)
            .background(Color.White, AppShapes.medium)
            .border(1.dp, AppColors2.borderColor, AppShapes.medium)
            .clickableNoIndication { onClick() },
        contentAlignment = Alignment.TopStart
    ) {
        // The left part is 16 dp padding plus a 136 dp column, 152 dp in all, and the right panel
        // is 77 dp. SpaceBetween therefore leaves a 24 dp gap between them (253 - 152 - 77).
        Row(
            modifier = Modifier.fillMaxSize(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            // Left section
            Column(
                modifier = Modifier
                    .padding(top = 16.dp)
                    .padding(start = 16.dp)
                    .width(136.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Column(
                    verticalArrangement = Arrangement.spacedBy(14.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        text = title.orEmpty(),
                        style = AppTypography.bodyMedium.copy(color = AppColors2.textPrimary)
                    )

                    Column(
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                        horizontalAlignment = Alignment.Start
                    ) {
                        // As on the handled card, a null or blank remark is omitted.
                        if (!remark.isNullOrBlank()) {
                            Text(
                                text = remark,
                                style = AppTypography.bodySmall.copy(color = AppColors2.textPrimary),
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1
                            )
                        }
                        
                        // Elapsed minutes under an hour are shown as a count, otherwise the call time
                        val mins = (System.currentTimeMillis() - time) / 60_000L
                        // Integer division truncates, so 119,999 ms elapsed gives 1. A call 30
                        // minutes old shows "30" plus the minute unit, and one 90 minutes old
                        // shows its date. A time later than now gives a negative count, which is
                        // under 60 and so is shown as a count. The value is taken when the card
                        // composes, so it reflects the moment of the last composition.
                        val displayText = if (mins < 60) {
                            "$mins${stringResource(R.string.min_unit)}"
                        } else {
                            // This path uses millisToString with the same pattern the handled card
                            // passes to formatMillis.
                            TimezoneDateManager.millisToString(time, "yyyy MM-dd HH:mm")
                        }

                        // Calls under 5 minutes old, including negative counts, use the primary
                        // text color, and older ones use the secondary color. For example, 3
                        // minutes gives the primary color and 30 minutes the secondary.
                        Text(
                            text = displayText,
                            style = AppTypography.bodySmall.copy(
                                color = if (mins < 5) AppColors2.textPrimary else AppColors2.textSecondary
                            )
                        )
                    }
                }
            }

            // Right section
            Box(
                modifier = Modifier
                    .width(77.dp)
                    .fillMaxHeight()
                    .background(AppColors2.cardBackground, AppShapes.medium),
                contentAlignment = Alignment.TopStart
            ) {
                // The right panel fills the card's 104 dp height. The content starts 26 dp down,
                // then comes the 26 dp image, the 10 dp spacer and the label.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(top = 26.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // The image is decorative, so it has no content description and screen readers
                    // skip it.
                    Image(
                        painter = painterResource(id = R.drawable.ic_handled_tick),
                        contentDescription = null,
                        modifier = Modifier.size(26.dp)
                    )
                    Spacer(modifier = Modifier.height(10.dp))
                    // The label is white on the panel background and may wrap to two lines within
                    // the 77 dp width.
                    Text(
                        text = stringResource(R.string.call_waiter_handled),
                        style = AppTypography.labelLarge.copy(color = Color.White),
                        maxLines = 2
                    )
                }
            }
        }
    }
}
