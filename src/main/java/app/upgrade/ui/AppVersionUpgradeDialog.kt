/*
 * Shows a modal upgrade notice whose visibility and content come entirely from shared state on
 * NewHomeViewModel: upgradePopupVisible decides whether it is shown, and upgradePopup's rule
 * supplies the text, closability and button. Dismissing writes back to that view model by hiding
 * the dialog and then calling setRuleRemindManualClosed. The only action offered is a button that
 * opens the rule's buttonLink through LinkHandler.
 */
package app.upgrade.ui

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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel
import com.blankj.utilcode.util.Utils
import com.fensaren.module_home.R
import com.fensaren.module_home.new_ui.NewHomeViewModel
import ext.orFalse
import link.LinkHandler
import theme.bodyTextColor
import theme.bodyTextStyle
import theme.titleTextColor
import theme.titleTextStyle
import ui.common.ActionButton
import ui.common.CommonCloseableDialog

@Composable
fun AppVersionUpgradeDialog() {

    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so this dialog
    // reads and writes the same state as other composables that obtain NewHomeViewModel under that
    // owner.
    val homeViewModel: NewHomeViewModel = viewModel()
    // canClose is read three times with orFalse, so a missing popup or rule hides the close icon
    // and blocks both back press and outside clicks. For example, a rule with canClose = null is
    // treated exactly like canClose = false.
    CommonCloseableDialog(
        modifier = Modifier
            .width(398.dp)
            .heightIn(max = 500.dp),
        showDialog = homeViewModel.upgradePopupVisible,
        showCloseIcon = homeViewModel.upgradePopup?.rule?.canClose.orFalse(),
        onDismissRequest = {
            homeViewModel.upgradePopupVisible = false
            homeViewModel.setRuleRemindManualClosed()
        },
        properties = DialogProperties(
            dismissOnBackPress = homeViewModel.upgradePopup?.rule?.canClose.orFalse(),
            dismissOnClickOutside = homeViewModel.upgradePopup?.rule?.canClose.orFalse(),
            usePlatformDefaultWidth = false
        )
    ) {

        Column(
            modifier = Modifier
                .padding(40.dp)
                .fillMaxWidth()
                .wrapContentHeight(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Image(painter = painterResource(id = R.drawable.ic_platform_service_status_warning), contentDescription = null, modifier = Modifier
                .size(48.dp)
                .align(Alignment.CenterHorizontally))
            Spacer(modifier = Modifier.size(8.dp))
            Text(
                text = stringResource(id = R.string.common_notice),
                textAlign = TextAlign.Center,
                style = titleTextStyle.copy(color = titleTextColor)
            )
            Spacer(modifier = Modifier.size(16.dp))
            // The message area is capped at 200dp and scrolls, so a long popupText stays inside
            // the outer 500dp limit and leaves room for the button below.
            Column(
                modifier = Modifier
                    .heightIn(max = 200.dp)
                    .wrapContentSize()
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // A null popup, rule or popupText renders an empty string rather than failing.
                Text(
                    text = homeViewModel.upgradePopup?.rule?.popupText ?: "",
                    textAlign = TextAlign.Center,
                    style = bodyTextStyle.copy(color = bodyTextColor)
                )
            }
            Spacer(modifier = Modifier.size(24.dp))
            // Only the exact string "redirect" shows the button. Any other event, or none, leaves
            // no button; if canClose is also false, the dialog offers no way to close it.
            if (homeViewModel.upgradePopup?.rule?.buttonEvent == "redirect") {
                ActionButton(
                    modifier = Modifier
                        .width(318.dp),
                    text = homeViewModel.upgradePopup?.rule?.buttonText ?: "",
                    onClick = {
                        if (!homeViewModel.upgradePopup?.rule?.buttonLink.isNullOrEmpty()) {
                            // The isNullOrEmpty guard above makes a tap do nothing when no link is
                            // set. The link is opened with the application context from
                            // Utils.getApp().
                            LinkHandler.open(
                                Utils.getApp(),
                                homeViewModel.upgradePopup?.rule?.buttonLink ?: ""
                            )
                        }
                    }
                )
            }
        }
    }
}
