/*
 * Builds an end-of-day shift detail screen in Compose: a title bar with back, upload, print and
 * end-of-day actions sits above a body that shows a loader, the shift content or an empty state.
 * Each composable gets ShiftViewModel through viewModel(), which returns the same instance within
 * one ViewModelStoreOwner, so they all read and write one shared state. ShiftDetailPage picks the
 * body from isSubmitting and from whether the settlement shift info has a non-empty shift_list.
 * The title bar runs the same check to decide whether to show its print and end-of-day buttons.
 * Clicks only set flags on the view model or call its methods, and other code reacts to those
 * changes.
 */
package app.shiftdetail

import android.app.Activity
import androidx.annotation.RequiresApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.ext.clickWithEffect
import app.ext.clickableNoIndication
import app.common.util.PriceFormatter
import com.fensaren.module_common.ui.view.ButtonSize
import com.fensaren.module_home.R
import com.fensaren.module_home.change_schedule.shift_detail.view.ShiftOverView
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel
import home.banner.RedPointView
import util.BooleanUtils
import galneza.ui.BusinessOverView
import galneza.ui.HandleView
import galneza.ui.InStoreView
import change_schedule.ui.ShiftDetailTopLayerView
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography
import ui.common.ActionButton
import ui.common.CommonLoading
import ui.common.EmptyStateView

@Composable
fun ShiftDetailContentView() {
    // This is the same view model instance that ShiftDetailPage and the title bar use, so the
    // counts read below are the shared ones.
    val mShiftViewModel: ShiftViewModel = viewModel()
    // Padding is applied before fillMaxSize and the scroll, so the 12dp inset stays fixed while
    // the sections scroll.
    Column(
        modifier = Modifier
            .background(AppColors2.pageBackground)
            .padding(12.dp)
            .fillMaxSize()
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // The overview and in-store sections are each fixed at 160dp, and the handle section is
        // fixed at 100dp, so their content has to fit those heights.
        Box(
            modifier = Modifier
                .height(160.dp)
                .fillMaxWidth(),
            contentAlignment = Alignment.TopStart
        ) {
            BusinessOverView()
        }
        Box(
            modifier = Modifier
                .height(160.dp)
                .fillMaxWidth(),
            contentAlignment = Alignment.TopStart
        ) {
            InStoreView()
        }
        // The handle section only shows when there is something to handle
        if (mShiftViewModel.pageSize.value > 0 ||
            mShiftViewModel.payingOrderCountState.value > 0 ||
            PriceFormatter.symbolPrefix
        ) {
            Box(
                modifier = Modifier
                    .height(
                        100.dp
                    )
                    .fillMaxWidth(),
                contentAlignment = Alignment.TopStart
            ) {
                HandleView()
            }
        }
        // This section has no fixed height and takes the height of ShiftOverView, so it is the
        // part that makes the column scroll.
        Box(
            modifier = Modifier
                .fillMaxWidth(),
            contentAlignment = Alignment.TopStart
        ) {
            ShiftOverView()
        }

    }
}


@Composable
fun ShiftDetailEmptyView() {
    Column(
        modifier = Modifier
            .background(AppColors2.pageBackground)
            .padding(12.dp)
            .fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Box stacks its children, so the title column and the empty state both start at the top.
        // The empty state is centered horizontally in that shared area.
        Box(
            modifier = Modifier
                .background(Color.White)
                .fillMaxSize(),
            contentAlignment = Alignment.TopCenter
        ) {
            Column(
                verticalArrangement = Arrangement.spacedBy(8.dp),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 12.dp)
                    .padding(vertical = 16.dp),
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = stringResource(R.string.end_business_overview),
                    modifier = Modifier.fillMaxWidth(),
                    textAlign = TextAlign.Start,
                    style = AppTypography.emptyTitle.copy(AppColors2.emptyText)
                )
            }
            // The width is fixed at 438dp and is not tied to the screen width.
            EmptyStateView(
                modifier = Modifier.width(438.dp),
                iconRes = R.drawable.ic_empty_payment,
                text = stringResource(R.string.end_no_shift_tips)
            )
        }
    }
}

/**
 * Callers must ensure API level 26 or higher before calling this composable.
 */
@RequiresApi(26)
@Composable
fun ShiftDetailPage(selected: Boolean = false) {
    val mShiftViewModel: ShiftViewModel = viewModel()
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        ShiftDetailPageTitleView()
        // While submitting, the loader replaces the whole body, and the title bar also hides its
        // action buttons.
        if (mShiftViewModel.isSubmitting) {
            CommonLoading(Modifier.fillMaxSize())
        } else {
            // The chain gives null when the flow value or its shift_list is null. It gives false
            // when the list is empty.
            val attachShiftInfo =
                mShiftViewModel.getSettlementShiftInfoFlow().value?.shift_list?.isNotEmpty()
            // Content is shown only when BooleanUtils.isTrue accepts the result. In every other
            // case the empty view is used.
            if (BooleanUtils.isTrue(attachShiftInfo)) {
                ShiftDetailContentView()
            } else {
                ShiftDetailEmptyView()
            }
        }
    }
    // This is emitted after the Column as a sibling in the caller's layout. It is therefore
    // composed in every state, including loading and empty.
    ShiftDetailTopLayerView(mShiftViewModel)
    // The flag is only ever set to true here. It is written again on each recomposition while
    // selected is true, and it is never reset by this code.
    if (selected) {
        mShiftViewModel.selectedFlag = true
    }
}

@Composable
fun ShiftDetailPageTitleView() {
    val mShiftViewModel: ShiftViewModel = viewModel()
    val context = LocalContext.current
    // The cast requires this composable to run under an Activity context; any other context makes
    // it throw.
    val activity = context as Activity

    // Padding comes before background, so the white fill covers only the area inside the 16dp
    // horizontal inset.
    Row(
        modifier = Modifier
            .height(52.dp)
            .fillMaxWidth()
            .padding(horizontal = 16.dp)
            .background(Color.White),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        Image(
            painter = painterResource(R.drawable.ic_common_arrow_back),
            contentDescription = null,
            modifier = Modifier
                .size(18.dp)
                .clickableNoIndication {
                    activity.finish()
                }
        )
        Spacer(Modifier.width(8.dp))
        Text(
            text = stringResource(R.string.end_end_of_day),
            color = AppColors2.titleText,
            style = AppTypography.pageTitle
        )
        // The weighted spacer takes all remaining width and pushes the buttons that follow to the
        // end of the row.
        Spacer(Modifier.weight(1f))
        // The upload button appears only while isPaxBusy is true. Its click clears detailVisible
        // and sets hasAttendance.
        if (mShiftViewModel.isPaxBusy) {
            UploadBusinessDataButton {
                mShiftViewModel.detailVisible = false
                mShiftViewModel.hasAttendance = true
            }
            Spacer(Modifier.width(3.dp))
        }
        // This mirrors the body logic in ShiftDetailPage. The print and end-of-day buttons appear
        // only when that page would show the content view.
        if (!mShiftViewModel.isSubmitting) {
            val attachShiftInfo =
                mShiftViewModel.getSettlementShiftInfoFlow().value?.shift_list?.isNotEmpty()
            if (BooleanUtils.isTrue(attachShiftInfo)) {
                ActionButton(
                    modifier = Modifier,
                    text = stringResource(R.string.end_print_daily_statement),
                    size = ButtonSize.Medium,
                    onClick = {
                        mShiftViewModel.printGalneZa()
                    },
                    textModifier = Modifier.padding(horizontal = 12.dp)
                )
                Spacer(Modifier.width(8.dp))
                ActionButton(
                    modifier = Modifier,
                    text = stringResource(R.string.end_end_of_day),

                    size = ButtonSize.Medium,
                    onClick = {
                        mShiftViewModel.paxAvailable = true
                    },
                    textModifier = Modifier.padding(horizontal = 12.dp)
                )
            }
        }
    }
}

@Composable
fun UploadBusinessDataButton(
    onClick: () -> Unit
) {
    val mShiftViewModel: ShiftViewModel = viewModel()

    // The outer box is 42dp tall because the inner button is 32dp plus 5dp of padding on each
    // side. That leaves room at the top end corner for the red point.
    Box(
        modifier = Modifier.height(42.dp),
        contentAlignment = Alignment.TopEnd
    ) {
        Box(
            modifier = Modifier
                .padding(5.dp)
                .height(32.dp)
                .clip(AppShapes.rounded)
                .border(1.dp, AppColors2.primary, AppShapes.rounded)
                .clickWithEffect(
                    true,
                    true,
                    defaultColor = Color.White,
                    pressedColor = AppColors2.pressed,
                ) {
                    onClick()
                },
            contentAlignment = Alignment.CenterEnd

        ) {
            Text(
                modifier = Modifier.padding(horizontal = 12.dp),
                text = stringResource(R.string.end_upload_business_data),
                style = AppTypography.buttonText.copy(color = AppColors2.primary)
            )
        }
        // Red point drawn over the top end corner of the button
        if (mShiftViewModel.isDetailVisible) {
            // The point is aligned TopEnd by the outer Box and drawn after the button, so it sits
            // on top of the button.
            RedPointView()
        }
    }
}
