/*
 * Shows a modal list of shops from the view model's shop selection and lets the user pick one with
 * radio rows. A tap on a row only stores a temporary index through setTempIndex. Each row's
 * selected state is recomputed from getTempIndex on recomposition. Cancel and the dismiss request
 * just hide the selection. Choose hands off to vm.changeShop(). StoreView draws one row without
 * holding state, and reports taps through its callback.
 */
package app.payment.terminal

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.RadioButton
import androidx.compose.material.RadioButtonDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.calrilio.main.view_model.V2WorkBenchViewModel
import app.ext.clickableNoIndication
import theme.AppColors2
import theme.AppTypography
import tablet.hoxxes.ps.R
import ui.common.ActionButton
import ui.common.CommonCloseableDialog
import ui.common.CommonDivider
import ui.common.PrimaryActionButton
import ui.common.TimezoneLabel

@Composable
internal fun ChooseStoreDialog() {

    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so other
    // composables under that owner see the same shopSelection state that this dialog reads and
    // changes.
    val vm = viewModel<V2WorkBenchViewModel>()
    val shopSelection = vm.shopSelection
    // Used as the horizontal inset for the title and the button row; the list below repeats 40.dp
    // as a literal, so changing this value alone would misalign the list.
    val padding = 40.dp
    // Clicks outside do not close the dialog; it hides only when it is set invisible, from
    // the dismiss request or Cancel.
    CommonCloseableDialog(modifier = Modifier
        .width(396.dp)
        .heightIn(min = 221.dp, max = 384.dp),
        showDialog = shopSelection.isShowing(), onDismissRequest = {
            shopSelection.setVisible(false)
        },
        properties = DialogProperties(usePlatformDefaultWidth = false, dismissOnClickOutside = false)) {
        Column(
            modifier = Modifier
                .padding(top = 40.dp, bottom = 24.dp)
                .fillMaxWidth()
                .wrapContentHeight(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = stringResource(R.string.choose_store),
                modifier = Modifier
                    .padding(horizontal = padding)
                    .wrapContentSize(),
                textAlign = TextAlign.Center,
                style = AppTypography.headline.copy(
                    color = AppColors2.textPrimary
                )
            )
            Spacer(modifier = Modifier.size(40.dp))
            // The list grows with its rows from 48dp up to 195dp and then scrolls, which keeps the
            // title and buttons inside the dialog's 221 to 384dp height range.
            LazyColumn(modifier = Modifier
                .padding(horizontal = 40.dp)
                .fillMaxWidth()
                .sizeIn(
                    minHeight = 48.dp, maxHeight = 195.dp
                ),
                verticalArrangement = Arrangement.spacedBy(24.dp),
                contentPadding = PaddingValues(bottom = 24.dp)) {
                // Rows are keyed by position, so selection is tracked as an index into the list;
                // reordering or replacing the list keeps the same index selected.
                items(shopSelection.getContent().size) { idx ->
                    val isSelected = idx == shopSelection.getTempIndex()
                    // Shop name and timezone may be null; orEmpty turns them into blank text so
                    // the row still renders.
                    val item = shopSelection.getContent()[idx]
                    StoreView(selected = isSelected,
                        text = item.shop_name.orEmpty(),
                        timezoneOffset = item.timezone.orEmpty(),
                        onSelect = {
                            shopSelection.setTempIndex(idx)
                        })
                }
            }
            CommonDivider(color = AppColors2.divider)
            Spacer(modifier = Modifier.size(24.dp))
            Row(
                modifier = Modifier.padding(horizontal = padding),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.Center
            ) {
                // Cancel only hides the dialog and never calls changeShop, so the temporary pick
                // is not applied from here.
                ActionButton(
                    modifier = Modifier
                        .padding(end = 6.dp)
                        .width(152.dp),
                    text = stringResource(R.string.common_cancel),
                    onClick = {
                        shopSelection.setVisible(false)
                    })
                // This click does not hide the dialog itself; it stays showing until shopSelection
                // reports it is no longer visible.
                PrimaryActionButton(
                    modifier = Modifier
                        .padding(start = 6.dp)
                        .width(152.dp),
                    text = stringResource(R.string.common_choose),
                    onClick = {
                        vm.changeShop()
                    })
            }
        }
    }
}

/**
 * Stateless row: the caller owns the selection and passes it in, so the radio and label change
 * only when the caller recomposes with a new selected value.
 */
@Composable
internal fun StoreView(
    selected: Boolean,
    text: String,
    timezoneOffset: String,
    onSelect: () -> Unit = {}
) {
    // The whole row is the touch target, and it shows no ripple, so tapping the name or the
    // timezone selects the shop too.
    Row(
        modifier = Modifier
            .wrapContentHeight()
            .clickableNoIndication(onClick = { onSelect() }),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // With onClick null the radio is display-only, so taps reach only the row's handler and a
        // tap fires onSelect once rather than twice.
        RadioButton(
            selected = selected,
            onClick = null,
            modifier = Modifier.size(24.dp),
            colors = RadioButtonDefaults.colors(
                selectedColor = AppColors2.primary, unselectedColor = AppColors2.divider
            )
        )
        Spacer(modifier = Modifier.size(8.dp))
        Text(
            text = text, style = AppTypography.body.copy(
                color = AppColors2.textPrimary
            )
        )
        Spacer(modifier = Modifier.size(8.dp))
        // Receives the same selected flag, so its look tracks the radio.
        TimezoneLabel(timezoneOffset, selected = selected)
    }
}
