/*
 * Builds the add-customer dialog around a single CustomerFormState. The dialog is visible while
 * state.isTermsAccepted is true, and dismissing it clears both that flag and isLoading. Inside are
 * a title bar, a scrolling area of field blocks laid out in two-column rows, and a button bar.
 * Every field block shares the same state and the same BringIntoViewRequester. The buttons shown
 * depend on the callbacks: onSave is checked first, then onSelect, and with neither, two buttons
 * call addCustomer without a result handler. The card reader and birthday picker are composed next
 * to the dialog and receive the same state.
 */
package com.fensaren.module_crm.dialog

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onPlaced
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.module_crm.CRMViewModel
import com.fensaren.module_crm.R
import dialog.DialogShowCardReader
import app.ext.clickableNoIndication
import app.customer.state.CustomerFormState
import theme.divider
import theme.textPrimary
import theme.titleStyle
import ui.common.CommonDivider
import ui.PrimaryButton
import ui.SecondaryButton
import ui.common.CommonCloseableDialog

/**
 * If both callbacks are given, only onSave gets a button, because the when block below tests it
 * first.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun DialogAddCustomer(
    state: CustomerFormState,
    onSelect: ((CustomerModel) -> Unit)? = null,
    onSave: ((CustomerModel) -> Unit)? = null
) {
    // remember keeps one requester across recompositions, and this single instance is handed to
    // every text field block.
    val requester = remember { BringIntoViewRequester() }
    // This is the same CRMViewModel that the field views resolve with viewModel() under the same
    // ViewModelStoreOwner.
    val crmViewModel: CRMViewModel = viewModel()

    CommonCloseableDialog(
        modifier = Modifier
            .onPlaced { layoutCoordinates ->
                // Keep the first measured window bounds of the dialog
                if (state.touchArea.width == 0f) {
                    // A width of 0f means the bounds have not been recorded yet. If the first
                    // placement itself has zero width, the check passes again on the next
                    // placement. The stored Rect is in window coordinates, not dialog-local ones.
                    state.touchArea = layoutCoordinates.boundsInWindow()
                }
            }
            .width(464.dp)
            .heightIn(min = 532.dp, max = 578.dp)
            .clickableNoIndication {
                // A tap on the dialog surface that no child consumes clears isLoading, with no
                // ripple shown.
                state.isLoading = false
            },
        showDialog = state.isTermsAccepted,
        onDismissRequest = {
            state.isTermsAccepted = false
            state.isLoading = false
        }, content = {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentHeight(),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Row(
                    modifier = Modifier
                        .padding(start = 24.dp)
                        .padding(end = 70.dp)
                        .height(72.dp)
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = stringResource(id = R.string.customer_add_new),
                        modifier = Modifier,
                        style = titleStyle().copy(color = textPrimary()),
                        textAlign = TextAlign.Start
                    )
                    // With weight(1f), the spacer takes all the width the title leaves over, so
                    // the title stays at the start even though the row uses SpaceBetween.
                    Spacer(modifier = Modifier.weight(1f))
                }
                CommonDivider(color = divider())
                // weight(1f) gives this area the height left after the 72dp header, the 88dp
                // footer and both dividers. With the dialog at its 578dp maximum, that is 418dp
                // minus the dividers, and the 24dp top and bottom padding leaves roughly 370dp for
                // fields. Anything taller scrolls. The scroll state is remembered, so the position
                // survives recomposition.
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .padding(start = 12.dp)
                        .padding(end = 24.dp)
                        .padding(vertical = 24.dp)
                        .fillMaxWidth()
                        .verticalScroll(state = rememberScrollState()),
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                    horizontalAlignment = Alignment.Start,
                ) {

                    // Each row holds two 212dp blocks. SpaceBetween pins one block to each edge,
                    // and verticalAlignment.Top keeps the blocks aligned when one is taller
                    // because of its extra email or nickname line.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.Top
                    ) {
                        AddNameView(state, requester)
                        AddBirthdayView(state)
                    }
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.Top
                    ) {
                        AddPhoneView(state, requester)
                        AddEmailView(state, requester)
                    }
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.Top
                    ) {
                        AddAreaView(state, requester)
                        AddMemberCardView(state, requester)
                    }
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.Top
                    ) {
                        // AddDeliveryAddressView is the only block in the grid that receives no
                        // requester.
                        AddDeliveryAddressView(state)
                        AddCustomerTag(
                            Modifier.width(212.dp),
                            state,
                            requester
                        )
                    }
                    // The remark block spans the full width under the two-column rows.
                    AddRemarkView(Modifier.fillMaxWidth(), state, requester)

                }
                CommonDivider(color = divider())
                Row(
                    modifier = Modifier
                        .padding(start = 24.dp)
                        .padding(end = 24.dp)
                        .height(88.dp)
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Spacer(modifier = Modifier.weight(1f))
                    // The branches are tested in order, so exactly one button layout is shown.
                    when {
                        onSave != null -> {
                            // A null result from addCustomer is dropped by ?.let, so onSave runs
                            // only with a non-null CustomerModel. This button passes false as the
                            // second argument.
                            PrimaryButton(
                                modifier = Modifier
                                    .width(140.dp)
                                    .height(40.dp),
                                text = stringResource(id = R.string.common_save),
                                onClick = { crmViewModel.addCustomer(state, false) { it?.let(onSave) } }
                            )
                        }

                        // This branch is reached only when onSave is null. It passes true, and
                        // forwards only non-null results to onSelect.
                        onSelect != null -> {
                            PrimaryButton(
                                modifier = Modifier
                                    .width(140.dp)
                                    .height(40.dp),
                                text = stringResource(id = R.string.customer_add_to_list),
                                onClick = { crmViewModel.addCustomer(state, true) { it?.let(onSelect) } }

                            )
                        }

                        else -> {
                            // Neither button here passes a result callback, so the created
                            // customer is not handed back to the caller. The two buttons differ
                            // only in the boolean they pass.
                            SecondaryButton(
                                modifier = Modifier
                                    .width(140.dp)
                                    .height(40.dp),
                                text = stringResource(id = R.string.customer_save_to_list),
                                onClick = { crmViewModel.addCustomer(state, false) },
                            )
                            Spacer(modifier = Modifier.size(12.dp))
                            PrimaryButton(
                                modifier = Modifier
                                    .width(140.dp)
                                    .height(40.dp),
                                text = stringResource(id = R.string.customer_add_to_list),
                                onClick = { crmViewModel.addCustomer(state, true) }
                            )
                        }
                    }
                }
            }
            TagExpand(state)
        })

    // These two are composed outside CommonCloseableDialog, so they are present whenever
    // DialogAddCustomer is composed, whatever the value of isTermsAccepted. Both receive the same
    // state.
    DialogShowCardReader(state)
    BirthdaySelectTime(state)
}
