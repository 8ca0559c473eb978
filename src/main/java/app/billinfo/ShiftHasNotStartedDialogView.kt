/*
 * Shows a full-screen modal, driven by BillViewModel's dialog flag, that says no shift is ongoing
 * so checkout is unavailable, and offers to start one. The view model decides visibility through
 * shouldShowDialog and is told to hide it through setShowDialog(false), either from a tap on the
 * backdrop or from the button. The button hides the dialog first, then launches
 * jumpShiftPageCoroutine in a composition-scoped coroutine to reach the shift page.
 */
package app.billinfo

import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.ext.clickableNoIndication
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography
import ui.common.ActionButton
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.view_model.BillViewModel
import kotlinx.coroutines.launch

@Composable
fun ShiftHasNotStartedDialogView() {
    // viewModel() returns the BillViewModel kept by the nearest ViewModelStoreOwner, so this
    // dialog reads the same instance as other callers under that owner.
    val billVm: BillViewModel = viewModel()
    // The scope is remembered before the early return so it survives when the dialog hides. Placed
    // after the return, it would leave composition and be cancelled, dropping the navigation that
    // the button launches.
    val coroutineScope = rememberCoroutineScope()
    // When the flag is false, nothing is drawn and no overlay is left to consume touches.
    if (billVm.shouldShowDialog().not()) {
        return
    }
    //全屏覆盖,点击关闭
    Box(
        modifier = Modifier.fillMaxSize().background(AppColors2.surface())
            .clickableNoIndication { billVm.setShowDialog(false) }, contentAlignment = Alignment.Center
    ) {
        //弹窗主体，拦截事件，防止点击关闭
        Box(
            modifier = Modifier.width(395.dp).sizeIn(maxHeight = 450.dp)
                .clip(AppShapes.card())
                .background(Color.White).clickableNoIndication(onClick = EmptyClickHandler), contentAlignment = Alignment.TopEnd
        ) {
            //header
            Column(modifier = Modifier.padding(40.dp), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Top) {
                // The icon is decorative, and a null contentDescription keeps screen readers from
                // announcing it.
                Image(painterResource(R.drawable.ic_cancel_order), contentDescription = null)
                Text(
                    text = stringResource(R.string.shift_no_ongoing_shifts),
                    modifier = Modifier.padding(top = 8.dp),
                    textAlign = TextAlign.Center,
                    style = AppTypography.title().copy(color = AppColors2.textPrimary()),
                )
                Text(
                    text = stringResource(R.string.shift_unable_checkout_yet),
                    modifier = Modifier.padding(top = 16.dp),
                    textAlign = TextAlign.Center,
                    style = AppTypography.body().copy(color = AppColors2.textSecondary()),
                )
                //按钮组
                Row(
                    modifier = Modifier.padding(top = 40.dp).fillMaxWidth(),
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.Start
                ) {
                    // Clearing the flag runs at once, but navigation and the event emission are
                    // suspend calls, so they must run inside the launched coroutine rather than
                    // directly in the click callback.
                    ActionButton(modifier = Modifier.fillMaxWidth(), text = stringResource(R.string.start_shift), onClick = {
                        billVm.setShowDialog(false)
                        coroutineScope.launch { jumpShiftPageCoroutine() }
                    })
                }
            }
        }
    }
}
