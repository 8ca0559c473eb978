/*
 * Draws one fixed-size staff attendance card showing the staff member's name and, when they are
 * clocked in, their elapsed time in hours plus a coloured strip along the bottom edge. Whether the
 * card counts as clocked in comes from isClockIn() on the model, and that one flag drives the
 * border, the background, the name's line limit and whether the time row and strip appear.
 */
package attendance.ui

import android.annotation.SuppressLint
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.ext.clickableNoIndication
import com.fensaren.data.change_schedule.model.AttendanceStaffModel
import com.fensaren.data.change_schedule.model.isClockIn
import com.fensaren.module_home.R
import com.fensaren.module_home.attendance.AttendanceViewModel
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography

@SuppressLint("DefaultLocale")
@Composable
fun AttendanceListItemView(
    model: AttendanceStaffModel,
    onClick: () -> Unit
) {
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so every card in
    // the list uses the same AttendanceViewModel.
    val attendanceViewModel: AttendanceViewModel = viewModel()
    // The account is shown when nickname is null, and an empty name when both are null.
    val nickname = model.nickname ?: model.account.orEmpty()
    val isClockIn = model.isClockIn()
    // A null duration is passed on as 0; the result is treated as seconds when converted to hours
    // below.
    val elapsedSecs = (model.punch_duration_secs ?: 0L).let { attendanceViewModel.getCurrentTimeWithShift(it) }

    // Footer color: primary for clocked in, grey for clocked out
    val bottomBarColor = if (isClockIn) AppColors2.primary else Color(0xffeaedf1)

    // Card background is white for clocked in, neutral grey for clocked out
    val cardBackground = if (isClockIn) Color.White else Color(0xffeaedf1)

    // Clip, background and border all use cardShape so the corners match, and a tap anywhere on
    // the card calls onClick.
    Box(
        modifier = Modifier
            .width(160.dp)
            .height(100.dp)
            .clip(AppShapes.cardShape)
            .background(cardBackground, AppShapes.cardShape)
            .border(1.dp, if (isClockIn) AppColors2.primary else Color(0xffeaedf1), AppShapes.cardShape)
            .clickableNoIndication { onClick() },
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Top content
            Text(
                text = nickname,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = if (isClockIn) {
                    // Clocked-in cards also hold the time row, so the name gets fewer lines within
                    // the fixed 100dp height.
                    2
                } else {
                    4
                },
                style = AppTypography.body.copy(color = AppColors2.textPrimary)
            )

            // Bottom content - only visible when clocked in
            if (isClockIn) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Image(painterResource(R.drawable.ic_clock_start), contentDescription = null)
                    Text(
                        text = String.format("%.2f", elapsedSecs / 3600.0) + "h",
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = AppTypography.caption.copy(color = Color(0xff9b9fa9))
                    )
                }
            }
        }

        // Bottom bar for clocked in
        if (isClockIn) {
            // The strip is aligned to the Box's bottom edge and drawn over the padded column
            // rather than pushing it up.
            Box(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .height(8.dp)
                    .background(bottomBarColor)
            )
        }
    }
}
