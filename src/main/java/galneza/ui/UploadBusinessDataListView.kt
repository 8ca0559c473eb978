/*
 * Shows a side panel listing upload records held by ShiftViewModel, with per-record upload and
 * download actions. UploadBusinessDataListView draws the panel only while autoSettlementEnabled is
 * true, over a dimmed overlay whose tap calls setHasAttendance(false).
 * UploadBusinessDataListContentView reloads the records when that flag changes, then shows a
 * loading view, a header plus rows, or an empty view. Each composable gets ShiftViewModel through
 * viewModel(), which returns the instance held by the current ViewModelStoreOwner, so all of them
 * read and change the same state.
 */
package galneza.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Divider
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.data.change_schedule.model.UploadBusinessDataRecordModel
import app.ext.clickableNoIndication
import app.format.TimezoneDateManager
import com.fensaren.module_common.model.LoadState
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography
import ui.common.CommonDivider
import ui.common.CommonLoadingView
import ui.common.EmptyStateView
import com.fensaren.module_home.R
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel

//上传列表
@Composable
fun UploadBusinessDataListView() {
    // The same instance is obtained again by the nested composables, so the flag read here and the
    // list they render come from one view model.
    val shiftViewModel: ShiftViewModel = viewModel()
    // While autoSettlementEnabled is false nothing is composed, so no overlay and no record
    // loading take place.
    if (shiftViewModel.autoSettlementEnabled) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .background(AppColors2.overlay)
                .clickableNoIndication {
                    // Only taps that land on the overlay outside the panel reach this handler,
                    // because the panel consumes its own taps.
                    shiftViewModel.setHasAttendance(false)
                },
            contentAlignment = Alignment.TopEnd
        ) {
            // TopEnd alignment pins the fixed-width panel to the right edge of the overlay.
            UploadBusinessDataListContentView()
        }
    }

}

@Composable
fun UploadBusinessDataListContentView() {
    val shiftViewModel: ShiftViewModel = viewModel()
    // Keyed on autoSettlementEnabled, so records load on first composition and again each time the
    // flag changes, with a loading view shown and a pending-upload check requested.
    LaunchedEffect(shiftViewModel.autoSettlementEnabled) {
        shiftViewModel.loadUploadRecords(isShowLoading = true, checkPendingUpload = true)
    }

    // The empty click handler consumes taps inside the panel, so they never fall through to the
    // overlay and call setHasAttendance(false).
    Scaffold(modifier = Modifier
        .width(800.dp)
        .fillMaxHeight()
        .background(Color.White)
        .clickableNoIndication { }, topBar = { UploadBusinessDataListTopView() }
    ) { paddingValues ->

        if (shiftViewModel.getUploadRecordLoadState().value == LoadState.Loading) {
            // Loading is checked first, so an old list stays hidden during a reload; any other
            // state with an empty list falls to the empty view below.
            CommonLoadingView()
        } else if (shiftViewModel.getUploadRecordList().isNotEmpty()) {
            Column(modifier = Modifier.padding(12.dp)) {
                UploadBusinessDataListHeaderView()
                // Bottom padding from the Scaffold keeps the last row clear of the scaffold's
                // bottom inset.
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(bottom = paddingValues.calculateBottomPadding()),
                ) {
                    // Each row reads the record list by index, so the list must not shrink between
                    // counting and reading.
                    items(shiftViewModel.getUploadRecordList().size) {
                        UploadBusinessDataListItemView(item = shiftViewModel.getUploadRecordList()[it])
                        CommonDivider()
                    }
                }
            }
        } else {
            EmptyStateView(
                text = stringResource(R.string.common_empty)
            )
        }
    }
}


@Composable
fun UploadBusinessDataListHeaderView() {
    val shiftViewModel: ShiftViewModel = viewModel()
    // The 42dp height matches the item rows, so header and rows share one height.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(42.dp)
            .background(AppColors2.background),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Every header cell has weight 1f like the five cells of each item row, so the columns
        // line up only when uploadBusinessDataHeaders holds five titles.
        shiftViewModel.uploadBusinessDataHeaders.indices.forEach {
            Text(
                text = shiftViewModel.uploadBusinessDataHeaders[it],
                modifier = Modifier
                    .padding(start = 12.dp)
                    .weight(1f),
                color = AppColors2.text,
                textAlign = TextAlign.Start,
                style = AppTypography.bodyText
            )
        }

    }
}

@Composable
fun UploadBusinessDataListItemView(item: UploadBusinessDataRecordModel) {
    val context = LocalContext.current
    val shiftViewModel: ShiftViewModel = viewModel()
    // Only the exact strings "failed" and "pending" are matched in the three lookups below; any
    // other status value gets the success background, text colour and label.
    val status = item.upload_info.status
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(42.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A missing business type name shows "-" so the column keeps its width and alignment.
        Text(
            text = item.business_type_name ?: "-",
            modifier = Modifier
                .padding(start = 12.dp)
                .weight(1f),
            color = AppColors2.text,
            style = AppTypography.bodyText
        )
        Text(
            text = item.file_info?.name ?: "-",
            modifier = Modifier
                .padding(start = 12.dp)
                .weight(1f),
            color = AppColors2.text,
            style = AppTypography.bodyText
        )
        val backColor = when(status){
            "failed"-> AppColors2.failedBackground
            "pending"-> AppColors2.pendingBackground
            else -> AppColors2.successBackground
        }
        val textColor = when(status){
            "failed"-> AppColors2.failedText
            "pending"-> AppColors2.pendingText
            else -> AppColors2.successText
        }
        val label = when(status){
            "failed"-> stringResource(R.string.end_not_uploaded)
            "pending"-> stringResource(R.string.end_to_be_uploaded)
            else -> stringResource(R.string.end_upload_successful)
        }
        Row(
            modifier = Modifier
                .padding(start = 12.dp)
                .weight(1f),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Clipping before the background makes the status badge take the small shape's rounded
            // corners, sized to the label plus 8dp padding on each side.
            Box(
                modifier = Modifier
                    .clip(AppShapes.small)
                    .height(24.dp)
                    .background(backColor)
            ){
                Text(
                    text = label,
                    modifier = Modifier
                        .padding(horizontal = 8.dp)
                        .align(Alignment.Center),
                    style = AppTypography.caption.copy(
                        color = textColor
                    )
                )
            }

        }
        Text(
            text =  if ((item.upload_info.upload_at ?: 0L) > 0 && status == "completed") {
                TimezoneDateManager.formatMillis(
                    item.upload_info.upload_at ?: 0L,
                    "yyyy-MM-dd HH:mm"
                )
            } else "-",
            modifier = Modifier
                .padding(start = 12.dp)
                .weight(1f),
            color = AppColors2.text,
            style = AppTypography.bodyText
        )
        Row(
            modifier = Modifier
                .padding(horizontal = 12.dp)
                .weight(1f),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = stringResource(R.string.end_upload),
                modifier = Modifier.clickableNoIndication {
                    // Without an id or a file URL the tap does nothing and no upload starts.
                    val id = item.id ?: return@clickableNoIndication
                    val fileUrl = item.file_info?.url ?: return@clickableNoIndication
                    // The third argument passes whether the record is already completed, and
                    // uploadUseApi is read at tap time, so a later change in the view model
                    // applies to the next tap.
                    shiftViewModel.uploadShiftRecord(
                        fileUrl,
                        id,
                        item.upload_info.status == "completed",
                        showLoading = true,
                        uploadUseApi = shiftViewModel.isUploadUseApi()
                    )
                },
                style = AppTypography.bodyText,
                color = AppColors2.primary
            )
            // The weighted spacer pushes the download action to the far end of the last column.
            Spacer(Modifier.weight(1f))
            Text(
                text =  stringResource(R.string.end_download),
                modifier = Modifier
                    .clickableNoIndication {
                        // The download link needs the file URL; the context captured during
                        // composition is passed so openUrl can open it.
                        val fileUrl = item.file_info?.url ?: return@clickableNoIndication
                        shiftViewModel.openUrl(context, fileUrl)
                    },
                style = AppTypography.bodyText,
                color = AppColors2.primary
            )
        }
    }
}

@Composable
fun UploadBusinessDataListTopView() {
    // Used as the Scaffold top bar: a centred title above a 1dp divider, both on white so the bar
    // matches the panel.
    Column(
        modifier = Modifier
            .background(Color.White)
            .fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = stringResource(R.string.end_data_upload_record),
            modifier = Modifier
                .padding(vertical = 14.dp)
                .fillMaxWidth(),
            style = AppTypography.title.copy(
                color = AppColors2.text
            ),
            textAlign = TextAlign.Center,
        )

        Divider(
            modifier = Modifier
                .fillMaxWidth()
                .height(1.dp),
            color = AppColors2.divider,
        )
    }
}
