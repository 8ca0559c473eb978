package app.payment.terminal

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.ExperimentalUnitApi
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.TextUnitType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel

import com.fensaren.calrilio.main.MainViewModel
import com.fensaren.calrilio.main.view_model.V2WorkBenchViewModel

import app.ext.clickableNoIndication

import coil.compose.rememberAsyncImagePainter

import theme.AppColors2
import theme.AppTypography

import tablet.hoxxes.ps.R

import ui.common.ActionButton
import ui.common.CommonCloseableDialog
import ui.common.PrimaryActionButton
import ui.common.SecondaryActionButton
import version.VersionExpiryState

@OptIn(ExperimentalUnitApi::class)
@Composable
fun ExpiredTipDialog() {
    val mainViewModel = viewModel<MainViewModel>()
    val workBenchViewModel = viewModel<V2WorkBenchViewModel>()
    val expiredTipState = mainViewModel.versionState
    // Once the version has expired, back press and outside clicks cannot dismiss the dialog, so
    // logging out is the only way out. Turning off the platform default width lets the fixed 398dp width
    // take effect.
    val properties = DialogProperties(
        dismissOnBackPress = !expiredTipState.expiredVisible.value,
        dismissOnClickOutside = !expiredTipState.expiredVisible.value,
        usePlatformDefaultWidth = false
    )

    CommonCloseableDialog(
        Modifier.width(398.dp).heightIn(min = 439.dp, max = 570.dp),
        showDialog = expiredTipState.secondReminderVisible.value && !workBenchViewModel.storeSwitchEnabled.value,
        onDismissRequest = { expiredTipState.secondReminderVisible.value = false },
        showCloseIcon = false,
        properties = properties
    ) {
        Column(
            Modifier.padding(40.dp).fillMaxWidth().wrapContentHeight(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The version name is wrapped in quotes before formatting. Only the not-yet-expired title
            // also takes the days left, which the lines below then highlight.
            val tipTile = if (expiredTipState.expiredVisible.value) {
                stringResource(
                    R.string.expired_dialog_title,
                    "\"${expiredTipState.versionName.value}\""
                )
            } else {
                //This will be split into two and merged to display
                stringResource(
                    R.string.expired_dialog_before_title,
                    "\"${expiredTipState.versionName.value}\"",
                    expiredTipState.leftDays.value
                )
            }
            if (expiredTipState.expiredVisible.value) {
                Text(
                    text = tipTile,
                    modifier = Modifier.wrapContentSize(),
                    style = AppTypography.titleStyle().copy(color = AppColors2.titleColor()),
                    textAlign = TextAlign.Center
                )
            } else {
                // Splits the formatted title around the first occurrence of the days left so that
                // only that number is highlighted. For example, with 5 days and the title ""Pro"
                // expires in 5 days", the text before is ""Pro" expires in " and the text after is
                // " days". If the title does not contain the number, indexOf returns -1 and
                // substring throws. If the quoted version name already contains that number, the
                // earlier match in the name is highlighted instead.
                val sharedIndex = tipTile.indexOf("${expiredTipState.leftDays.value}")
                val tipBeforeFirst = tipTile.substring(0, sharedIndex)
                val tipBeforeSecond = tipTile.substring(sharedIndex + "${expiredTipState.leftDays.value}".length, tipTile.length)
                Text(
                    text = buildAnnotatedString {
                        append(tipBeforeFirst)
                        withStyle(style = SpanStyle(color = AppColors2.highlightColor())) {
                            append("${expiredTipState.leftDays.value}")
                        }
                        append(tipBeforeSecond)
                    },
                    modifier = Modifier.wrapContentSize(),
                    style = AppTypography.titleStyle().copy(color = AppColors2.titleColor()),
                    textAlign = TextAlign.Center
                )
            }
            Spacer(Modifier.size(24.dp))
            Text(
                text = expiredTipState.text.value,
                modifier = Modifier.wrapContentSize(),
                style = AppTypography.bodyStyle().copy(color = AppColors2.bodyColor()),
                textAlign = TextAlign.Center
            )
            Spacer(Modifier.size(26.dp))
            // The reminder config's image is loaded and cropped to fill a fixed 286x168dp box.
            Image(painter = rememberAsyncImagePainter(expiredTipState.image.value),
                contentDescription = null,
                contentScale = ContentScale.Crop,
                modifier = Modifier.size(286.dp, 168.dp))
            // Light mode shows full-width buttons, and other modes show an underlined link. Both
            // follow the same rule: the expired state logs out, and otherwise the reminder flag is
            // cleared.
            if (expiredTipState.isLightMode) {
                ExpiredTipButtonView(mainViewModel, workBenchViewModel, expiredTipState)
            } else {
                val isReselect = !expiredTipState.expiredVisible.value
                Text(
                    text = stringResource(if (isReselect) R.string.not_now else R.string.common_logout) + " >",
                    modifier = Modifier
                        .padding(start = 40.dp, top = 12.dp, end = 40.dp)
                        .align(Alignment.CenterHorizontally)
                        .clickableNoIndication {
                            if (!expiredTipState.expiredVisible.value) {
                                expiredTipState.secondReminderVisible.value = false
                            } else {
                                workBenchViewModel.logout()
                            }
                        },
                    style = AppTypography.bodyStyle().copy(color = AppColors2.linkColor()),
                    textDecoration = TextDecoration.Underline,
                    lineHeight = TextUnit(20f, TextUnitType.Unspecified)
                )
            }
        }
    }
}

@Composable
fun ExpiredTipButtonView(viewModel: MainViewModel, workBenchViewModel: V2WorkBenchViewModel, state: VersionExpiryState) {
    // The expired state offers only logout, and the other state only clears the reminder flag.
    if (state.expiredVisible.value) {
        SecondaryActionButton(
            Modifier
                .padding(top = 40.dp)
                .width(318.dp),
            text = stringResource(R.string.common_logout)
        ) {
            workBenchViewModel.logout()
        }
    } else {
        PrimaryActionButton(
            Modifier
                .padding(top = 40.dp)
                .width(318.dp),
            text = stringResource(R.string.common_get_it)
        ) {
            state.secondReminderVisible.value = false
        }
    }
}
