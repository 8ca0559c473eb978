/*
 * Draws a white, full-width header whose left title doubles as a hidden trigger. A run of quick
 * taps on the title asks the shared ShiftViewModel to force a batch close for the current
 * Activity. The tap count and the time of the last tap live in remembered Compose state, so they
 * survive recomposition but start over whenever the header leaves the composition. Two
 * icon-and-label links sit at the right, and a thin divider closes the header.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

import android.app.Activity
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.ext.clickableNoIndication
import app.log.MBLogUtils
import com.blankj.utilcode.util.TimeUtils
import com.fensaren.module_home.R
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel
import theme.AppColors2
import theme.AppTypography

// Top header of the shift settlement list screen: the end-transaction title with its
// tap counter, and the settlement record and history links.
@Composable
fun DeJaVooGalneZaListTopView() {
    // viewModel() returns the instance kept by the nearest ViewModelStoreOwner, so this header
    // acts on the same ShiftViewModel that other composables under that owner see.
    val shiftViewModel: ShiftViewModel = viewModel()
    // The cast requires the hosting Context to be an Activity itself, and any other Context type
    // throws ClassCastException here. The Activity is handed on to forceBatchClose.
    val activity = LocalContext.current as Activity

    var tapCount by remember { mutableStateOf(0) }
    // The starting value is the moment of first composition, so the first tap is timed against
    // when the header appeared. Because the count is 0 at that point, a reset then changes
    // nothing.
    var lastTapTime by remember { mutableStateOf(System.currentTimeMillis()) }

    Column(
        modifier = Modifier
            .background(Color.White)
            .fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            Text(
                text = stringResource(R.string.end_transaction_settlement),
                modifier = Modifier
                    .padding(vertical = 14.dp)
                    .clickableNoIndication {
                        // Taps less than two seconds apart are counted; once the count reaches 20
                        // the next tap forces a batch close and logs the current time.
                        val now = System.currentTimeMillis()
                        // Quick taps at 0 s and 1.5 s give counts 1 and 2. A third tap at 4 s
                        // comes 2.5 s after the last one, so the count resets to 0 and then
                        // becomes 1.
                        if (now - lastTapTime > 2000) tapCount = 0
                        lastTapTime = System.currentTimeMillis()

                        // The check runs before the increment, so twenty quick taps raise the
                        // count to 20 and only the twenty-first fires the close. A tap after a gap
                        // over 2000 ms never fires, because the count was just reset.
                        if (tapCount >= 20) {
                            shiftViewModel.forceBatchClose(activity)
                            MBLogUtils.logDates(TimeUtils.getNowString())
                            // Resetting here means another full run of twenty-one quick taps is
                            // needed before a second forced close.
                            tapCount = 0
                        } else {
                            tapCount += 1
                        }
                    },
                style = AppTypography.headerTitle().copy(color = AppColors2.headerTitleColor())
            )

            // The weighted spacer takes all leftover width, which pushes the link group against
            // the right edge.
            Spacer(modifier = Modifier.weight(1f))

            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                Row(
                    modifier = Modifier
                        .clickableNoIndication { }
                        .padding(horizontal = 12.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Image(painter = painterResource(R.drawable.ic_settlement_history), null)
                    Text(
                        modifier = Modifier
                            .padding(vertical = 14.dp),
                        text = stringResource(R.string.settlement_settlement_record),
                        style = AppTypography.linkLabel()
                            .copy(color = AppColors2.linkLabelColor()),
                        textAlign = TextAlign.Center
                    )
                }

                Row(
                    modifier = Modifier
                        .clickableNoIndication { }
                        .padding(horizontal = 12.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Image(painter = painterResource(R.drawable.ic_settlement_history), null)
                    Text(
                        modifier = Modifier
                            .padding(vertical = 14.dp),
                        text = stringResource(R.string.settlement_history),
                        style = AppTypography.linkLabel()
                            .copy(color = AppColors2.linkLabelColor()),
                        textAlign = TextAlign.Center
                    )
                }
            }
        }

        // The 1 dp divider spans the full width below the row and separates the header from the
        // content beneath it.
        Divider(
            modifier = Modifier
                .fillMaxWidth()
                .height(1.dp),
            color = AppColors2.dividerColor()
        )
    }
}
