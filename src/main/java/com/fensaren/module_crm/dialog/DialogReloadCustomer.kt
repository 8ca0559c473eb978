/*
 * Builds the customer top-up dialog in Jetpack Compose: a header with the customer's contact
 * details and wallet balance, a column of payment channels and a list of top-up rules, all reading
 * and writing one shared CustomerEditorState. DialogReloadCustomer is the entry point; it shows
 * while state.isSubmitting is true and hosts three follow-up dialogs. Picking a channel writes
 * state.payChannels and picking a rule writes state.topUpRule, and the header totals follow those
 * values when Compose redraws. Pressing reload, or finishing a positive custom amount, copies the
 * customer and an amount into a local CustomerDetailState that DialogConfirmReload receives. Its
 * confirm callback uses that state's isDialogShown flag to choose the CRMViewModel call, and on
 * completion closes the dialog and calls onReload.
 */
package com.fensaren.module_crm.dialog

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
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.RadioButtonDefaults
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.data.crm.model.TopUpRuleModel
import com.fensaren.data.crm.model.getRewardAmount
import com.fensaren.data.crm.model.getRewardContent
import com.fensaren.data.crm.model.getRewardItems
import com.fensaren.data.shop.model.PayChannelListModel
import com.fensaren.module_crm.CRMViewModel
import com.fensaren.module_crm.R

import app.print2.DataCacheUtil
import app.calculator.keyboard.CalculatorInputController
import app.customer.state.CustomerDetailState
import app.customer.state.CustomerEditorState
import app.ext.clickableNoIndication
import app.format.MoneyFormatter
import app.pricing.PaymentChannels
import dialog.DialogConfirmReload
import dialog.DialogCustomReload
import dialog.TopUpRuleDialog
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography
import ext.orFalse
import ui.common.ActionButton
import ui.common.CommonCloseableDialog
import ui.common.CommonDivider
import androidx.compose.material.RadioButton
import ui.common.SecondaryActionButton

/**
 * Shows the customer's name, contact line and wallet balance in a fixed 80dp header; it only reads
 * the model and keeps no state of its own.
 */
@Composable
fun CustomerInfoView(customerModel: CustomerModel) {
    // A null or empty phone shows as "-", so the "phone / email" line always has two parts; for
    // example, a customer with a phone but an empty email renders as the phone followed by " / -".
    val customerPhone = if (customerModel.phone?.isNotEmpty().orFalse()) customerModel.phone else "-"
    val customerEmail = if (customerModel.email?.isNotEmpty().orFalse()) customerModel.email else "-"
    Column(
        modifier = Modifier
            .height(80.dp)
            .padding(top = 24.dp)
            .padding(horizontal = 40.dp)
            .fillMaxWidth(),
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            Image(
                painter = painterResource(id = R.drawable.customer_info_icon),
                contentDescription = null,
                modifier = Modifier.size(40.dp),
            )
            Column(
                verticalArrangement = Arrangement.SpaceBetween,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = customerModel.name.orEmpty(),
                    style = AppTypography.title().copy(
                        color = AppColors2.textPrimary()
                    ),
                )
                Row(
                    horizontalArrangement = Arrangement.Start,
                ) {
                    Text(
                        text = "$customerPhone / $customerEmail",
                        style = AppTypography.body().copy(
                            color = AppColors2.textSecondary()
                        ),
                    )
                    Spacer(modifier = Modifier.width(40.dp))

                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            text = stringResource(id = R.string.reload_balance),
                            style = AppTypography.body().copy(
                                color = AppColors2.textSecondary()
                            ),
                        )
                        // A null wallet is formatted as zero rather than hiding the balance, and a
                        // long amount is ellipsized instead of wrapping out of the header.
                        Text(
                            text = MoneyFormatter.formatCurrency(customerModel.wallet ?: 0L),
                            modifier = Modifier.padding(start = 4.dp),
                            style = AppTypography.amountSmall().copy(
                                color = AppColors2.textRegular()
                            ),
                            textAlign = TextAlign.Start,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                }
            }
        }
    }
}

/**
 * Draws one payment channel as a 152x56dp card; it keeps no selection itself, the caller passes
 * isSelected and is handed back the clicked model.
 */
@Composable
fun CustomerPaymentMethodItemView(
    model: PayChannelListModel,
    isSelected: Boolean,
    onPaymentMethodClick: (PayChannelListModel) -> Unit
) {
    // The enum is preferred as the title when it is present and non-empty, which is what makes the
    // `!!` below safe to reach; otherwise the name is used, turned into "" when null.
    val displayTitle = if (model.enum?.isNotEmpty().orFalse()) {
        model.enum!!
    } else {
        model.name.orEmpty()
    }
    // The tag is looked up from the raw enum, not from displayTitle, so a channel shown by its
    // name still gets its badge from the enum value.
    val tagText = PaymentChannels.getPayChannelTag(model.enum)
    // Selection shows through three cues: the border and label colour switch to primary, and a
    // check icon appears in the top-end corner.
    Box(
        modifier = Modifier
            .width(152.dp)
            .height(56.dp)
            .border(
                width = 1.dp,
                color = if (isSelected) {
                    AppColors2.primary()
                } else {
                    AppColors2.border()
                },
                shape = AppShapes.card()
            )
            .clickableNoIndication {
                onPaymentMethodClick(model)
            }
    ) {
        // The label combines the chosen title with method_enum, passing "" when method_enum is
        // null.
        Text(
            text = PaymentChannels.getPayChannelLabel(displayTitle, model.method_enum.orEmpty()),
            modifier = Modifier
                .align(Alignment.Center)
                .padding(horizontal = 16.dp),
            style = AppTypography.body().copy(
                color = if (isSelected) {
                    AppColors2.primary()
                } else {
                    AppColors2.textRegular()
                }
            ),
        )
        if (isSelected) {
            Image(
                painter = painterResource(R.drawable.ic_common_text_selected),
                contentDescription = null,
                modifier = Modifier
                    .size(20.dp)
                    .align(Alignment.TopEnd)
            )
        }
        // Badge in the top-start corner of the channel card
        if (tagText.isNotEmpty()) {
            Box(
                modifier = Modifier
                    .background(
                        color = AppColors2.primary(),
                        shape = RoundedCornerShape(topStart = 4.dp, bottomEnd = 4.dp)
                    )
                    .padding(horizontal = 6.dp, vertical = 2.dp)
                    .align(Alignment.TopStart)
            ) {
                Text(
                    text = tagText,
                    style = AppTypography.tagLabel().copy(
                        color = Color.White
                    )
                )
            }
        }
    }
}

/**
 * Lists every channel held by CRMViewModel in a 232dp wide scrolling column and keeps the chosen
 * one in state.payChannels.
 */
@Composable
fun CustomerPaymentMethodView(
    state: CustomerEditorState
) {
    // viewModel() resolves against the current ViewModelStoreOwner, so this is the same
    // CRMViewModel instance that DialogReloadCustomer later uses for the reload call.
    val viewModel = viewModel<CRMViewModel>()
    Column(
        modifier = Modifier
            .width(232.dp)
            .padding(horizontal = 40.dp)
            .padding(top = 24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = stringResource(id = R.string.reload_payment_method),
            modifier = Modifier.padding(bottom = 16.dp),
            style = AppTypography.sectionTitle().copy(
                color = AppColors2.textPrimary()
            ),
        )
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            viewModel.payChannels.forEach {
                // A channel counts as chosen when enum, method_enum and name all match the stored
                // one, not by object identity, so an equal channel from a reloaded list still
                // shows as selected.
                val isSelected = state.payChannels.value?.enum == it.enum &&
                    state.payChannels.value?.method_enum == it.method_enum &&
                    state.payChannels.value?.name == it.name
                // A click replaces the whole stored channel; clicking the chosen card again stores
                // it again, so there is no way to deselect here.
                CustomerPaymentMethodItemView(
                    it,
                    isSelected,
                    onPaymentMethodClick = { paymentMethod ->
                        state.payChannels.value = paymentMethod
                    }
                )
            }
        }
    }
}


/**
 * One selectable top-up rule row: radio, formatted amount, one-line reward summary and, for rules
 * with coupons, a detail icon.
 */
@Composable
fun CustomerTopUpRuleItemView(
    model: TopUpRuleModel,
    state: CustomerEditorState,
    onTopUpRuleClick: (TopUpRuleModel) -> Unit
) {
    // Rules are matched on id alone, unlike payment channels, which compare three fields.
    val isSelected = model.id == state.topUpRule.value?.id
    Row(
        modifier = Modifier
            .height(48.dp)
            .fillMaxWidth()
            .clickableNoIndication {
                onTopUpRuleClick(model)
            },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // onClick is null, so the radio only displays the state and taps are handled by the
            // clickable row around it.
            RadioButton(
                selected = isSelected,
                onClick = null,
                modifier = Modifier.size(24.dp),
                colors = RadioButtonDefaults.colors(
                    selectedColor = AppColors2.primary(),
                    unselectedColor = AppColors2.radioUnchecked()
                )
            )
            Text(
                text = MoneyFormatter.formatCurrency(model.amount ?: 0L),
                modifier = Modifier.width(160.dp),
                style = AppTypography.amountMedium().copy(
                    color = AppColors2.textPrimary()
                ),
                textAlign = TextAlign.Left,
            )
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The reward summary is capped at 300dp and one line, so long reward lists are cut
            // with an ellipsis.
            Text(
                text = stringResource(id = R.string.reload_reward_item, model.getRewardContent()),
                modifier = Modifier.widthIn(max = 300.dp),
                style = AppTypography.caption().copy(
                    color = AppColors2.textSecondary()
                ),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            val rewardItems = model.getRewardItems()
            // The detail icon appears only when at least one reward item has type "coupon"; a rule
            // with only other reward types shows the text alone.
            if (rewardItems.any { it.type == "coupon" }.orFalse()) {
                Spacer(modifier = Modifier.width(8.dp))
                Image(
                    painter = painterResource(R.drawable.reward_item_more),
                    contentDescription = null,
                    modifier = Modifier
                        .size(24.dp)
                        .clickableNoIndication {
                            // This handler writes state.selectedRule and isAgreed, not
                            // state.topUpRule, so it does not change which rule the radio list
                            // marks; TopUpRuleDialog at the end of DialogReloadCustomer receives
                            // this same state.
                            state.selectedRule.value = model
                            state.isAgreed = true
                        }
                )
            }
        }
    }
}

/**
 * Shows the chosen rule's amount and reward side by side above a scrolling list of all cached
 * rules.
 */
@Composable
fun CustomerTopUpRuleView(
    state: CustomerEditorState
) {

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 40.dp)
            .padding(top = 24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier
                .height(72.dp)
                .padding(bottom = 12.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(
                modifier = Modifier.weight(1.0f).fillMaxSize(),
                verticalArrangement = Arrangement.SpaceBetween,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    text = stringResource(id = R.string.reload_reload_amount),
                    style = AppTypography.sectionTitle().copy(
                        color = AppColors2.textPrimary()
                    )
                )
                // With no rule chosen both totals read zero; once a rule is picked, the left shows
                // its amount and the right its getRewardAmount(), each passed through
                // MoneyFormatter.
                Text(
                    text = MoneyFormatter.formatCurrency(state.topUpRule.value?.amount ?: 0L),
                    modifier = Modifier.height(40.dp),
                    style = AppTypography.amountLarge().copy(
                        color = AppColors2.primary()
                    ),
                )
            }
            CommonDivider(
                modifier = Modifier.padding(horizontal = 24.dp).height(40.dp),
                color = AppColors2.border()
            )
            Column(
                modifier = Modifier.weight(1.0f).fillMaxSize(),
                verticalArrangement = Arrangement.SpaceBetween,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    text = stringResource(id = R.string.reload_reward_amount),
                    style = AppTypography.sectionTitle().copy(
                        color = AppColors2.textPrimary()
                    )
                )
                Text(
                    text = MoneyFormatter.formatCurrency((state.topUpRule.value?.getRewardAmount() ?: 0L)),
                    modifier = Modifier.height(40.dp),
                    style = AppTypography.amountLarge().copy(
                        color = AppColors2.primary()
                    ),
                )
            }
        }
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Rules come from DataCacheUtil on every recomposition, not from the view model;
            // clicking a row stores that rule as state.topUpRule, which redraws the header totals
            // above.
            DataCacheUtil.getTopUpRules().forEachIndexed { index, rule ->
                CustomerTopUpRuleItemView(
                    rule,
                    state,
                    onTopUpRuleClick = {
                        state.topUpRule.value = rule
                    }
                )
                // Divider between rules, none after the last one
                if (index + 1 != DataCacheUtil.getTopUpRules().size) {
                    // With three rules, indices 0 and 1 are followed by a divider and index 2 is
                    // not, since 2 + 1 equals the size read again from DataCacheUtil.
                    CommonDivider(
                        modifier = Modifier.padding(vertical = 12.dp).fillMaxWidth(),
                        color = AppColors2.divider()
                    )
                }
            }
        }
    }
}

/**
 * Hosts the reload dialog and its follow-up dialogs, and routes the final confirmation to the
 * matching CRMViewModel call.
 */
@Composable
fun DialogReloadCustomer(
    state: CustomerEditorState,
    onReload: () -> Unit,
) {
    val viewModel = viewModel<CRMViewModel>()
    // This locally remembered state is the hand-off to DialogConfirmReload: customer, customerId
    // (holding the amount here) and isDialogShown (true for a custom amount) are filled before
    // isRefreshing is set.
    val customerDetail = remember {
        CustomerDetailState()
    }

    // Keyed on isSubmitting, so onDispose runs each time that value changes and when this
    // composable leaves composition. The editor's reload choices are therefore cleared on every
    // open, close or exit, not only on exit.
    DisposableEffect(state.isSubmitting) {
        onDispose {
            state.clearReloadState()
        }
    }

    // The dialog is 840dp wide and 500 to 570dp tall; dismissing only clears isSubmitting, which
    // also fires the effect above.
    CommonCloseableDialog(
        modifier = Modifier.width(840.dp).heightIn(min = 500.dp, max = 570.dp),
        onDismissRequest = { state.isSubmitting = false },
        showDialog = state.isSubmitting
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().wrapContentHeight(),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            CustomerInfoView(customerModel = state.customer.value)
            // weight(1f) gives the Scaffold the height left under the header. The reload button
            // takes the preset path: it sets isDialogShown false, puts the chosen rule's amount (0
            // when none is chosen) in customerId, then sets isRefreshing. The custom button only
            // sets state.isCalculating to true.
            Scaffold(
                modifier = Modifier.weight(1.0f).fillMaxHeight(),
                bottomBar = {
                    ReloadCustomerBottomView(
                        onCustomClick = {
                            state.isCalculating = true
                        },
                        onReloadClick = {
                            customerDetail.isDialogShown = false
                            customerDetail.customer.value = state.customer.value
                            customerDetail.customerId.value = state.topUpRule.value?.amount ?: 0L
                            customerDetail.isRefreshing = true
                        }
                    )
                },
                content = { paddingValues ->
                    Row(modifier = Modifier.padding(paddingValues)) {
                        // Payment channels take a fixed 232dp on the left and the rule list fills
                        // the remaining width.
                        CustomerPaymentMethodView(state)
                        CustomerTopUpRuleView(state)
                    }
                }
            )
        }
    }

    // The confirm path follows the flag set earlier: true (custom amount) calls
    // customReloadCustomer, false (preset rule) calls reloadCustomer, each given the whole editor
    // state.
    DialogConfirmReload(state = customerDetail) {
        if (customerDetail.isDialogShown) {
            viewModel.customReloadCustomer(state) {
                // The dialog is closed only in the completion callback; clearing isSubmitting also
                // runs the effect that calls clearReloadState, and onReload is called after that.
                state.isSubmitting = false
                onReload()
            }
        } else {
            viewModel.reloadCustomer(state) {
                state.isSubmitting = false
                onReload()
            }
        }
    }

    DialogCustomReload(state) {
        // The custom path starts only for a positive calculator amount; for example 0 leaves the
        // confirm state untouched, while 2500 sets isDialogShown true and customerId to 2500
        // before isRefreshing.
        val restoreValue = state.calculatorOutput.value.getAmount()
        if (restoreValue > 0) {
            customerDetail.isDialogShown = true
            customerDetail.customer.value = state.customer.value
            customerDetail.customerId.value = restoreValue
            customerDetail.isRefreshing = true
        }
    }

    // Receives the same editor state whose selectedRule the coupon icon sets.
    TopUpRuleDialog(state)
}

/**
 * Bottom bar: the tip text takes the free width through weight, leaving two buttons of at least
 * 120dp on the right; it only forwards the clicks.
 */
@Composable
fun ReloadCustomerBottomView(
    onCustomClick: () -> Unit,
    onReloadClick: () -> Unit
) {
    Row(
        modifier = Modifier
            .padding(horizontal = 40.dp)
            .height(72.dp)
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = stringResource(id = R.string.reload_report_tips),
            modifier = Modifier.weight(1.0f),
            style = AppTypography.body().copy(
                color = AppColors2.textSecondary()
            )
        )
        SecondaryActionButton(
            modifier = Modifier.sizeIn(minWidth = 120.dp),
            contentModifier = Modifier.padding(horizontal = 12.dp),
            text = stringResource(R.string.reload_custom_amount),
            onClick = { onCustomClick() }
        )
        ActionButton(
            modifier = Modifier.sizeIn(minWidth = 120.dp),
            contentModifier = Modifier.padding(horizontal = 12.dp),
            text = stringResource(R.string.reload_reload),
            onClick = { onReloadClick() }
        )
    }
}
