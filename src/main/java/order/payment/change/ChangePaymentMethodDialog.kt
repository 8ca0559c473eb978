/*
 * Shows a confirm dialog where the user picks a payment channel for an order, then applies the
 * choice through OrderDetailViewModel. Both composables get the same view model instance from
 * viewModel(), so dialog visibility (refundFlag), the mode (pendingDetailIndex) and the chosen
 * position (selectedChannelIndex) are shared there instead of held locally. The dropdown content
 * writes selectedChannelIndex, and the confirm handler reads it to call either changePaymentMethod
 * or changePaymentChannel. Mode 0 targets the order's own pay channel; any other mode targets the
 * change method of a payment record.
 */
package order.payment.change

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ExposedDropdownMenuBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.module_order_list.R
import com.fensaren.module_order_list.detail.view_model.OrderDetailViewModel
import ui.common.commonDialog
import app.orderlist.filter.FilterButton
import app.orderlist.filter.FilterDropDownStringView
import app.pricing.PaymentChannels

@Composable
fun ChangePaymentMethodDialog(){
    // The content composable below gets this same instance, so a pick made in the dropdown is
    // visible here on confirm.
    val model : OrderDetailViewModel =  viewModel()
    commonDialog(
        model.refundFlag.value,
        if(model.pendingDetailIndex == 0){
            stringResource(R.string.change_payment_method)
        }else{
            stringResource(R.string.select_change_method)
        },
        onConfirm = {
            val selectedIndex = model.selectedChannelIndex
            if (selectedIndex != null) {
                // Confirm with nothing picked does nothing and leaves the dialog open, because
                // refundFlag is cleared only once an index exists.
                model.refundFlag.value = false

                // The mode used here for the action matches the one used for the title and for the
                // preselected row in the content.
                if(model.pendingDetailIndex == 0){
                    model.changePaymentMethod()
                }else{
                    model.changePaymentChannel()
                }
            }
        },
        onDismissRequest = { model.refundFlag.value = false },
        onCancel = {model.refundFlag.value = false},
        content = {

            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 20.dp, bottom = 40.dp)
            ) {
                ChangePaymentMethodContent()
            }

        }
    )
}

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun ChangePaymentMethodContent(
) {
    val model : OrderDetailViewModel =  viewModel()
    // Whether the menu is open is local UI state, kept across recompositions by remember and never
    // stored in the model.
    var expanded = remember { mutableStateOf(false) }
    Row(
        modifier = Modifier
            .height(40.dp)
            .fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically
    ) {
        ExposedDropdownMenuBox(
            expanded = expanded.value,
            onExpandedChange = { expanded.value = !expanded.value },
        ) {

            var selectedOptionText = stringResource(R.string.common_select)
            // For example, a channel with a non-empty enum shows the PaymentChannels label for
            // that enum and its method_enum, while a null or empty enum falls back to the name, or
            // an empty string when the name is null.
            model.selectedChannelIndex?.let { index ->
                val channel = model.payChannelList[index]
                val enumValue = channel.enum
                selectedOptionText = if(!enumValue.isNullOrEmpty()){
                    PaymentChannels.getPayChannelLabel(enumValue, channel.method_enum)
                }else{
                    channel.name.orEmpty()
                }
            }

            // position of the channel already set on the order, -1 if none matches
            val selectedIndex = model.payChannelList.indexOfFirst {
                // Mode 0 matches the order's pay_channel against either the channel's name or its
                // enum, and other modes match change_method against the enum only.
                if(model.pendingDetailIndex == 0){
                    model.payInfo?.pay_channel == it.name || model.payInfo?.pay_channel == it.enum
                }else{
                    model.payRecord?.change_info?.change_method == it.enum
                }
            }
            // The fourth argument is true only while the text is still the placeholder, meaning no
            // channel has been picked.
            FilterButton(
                Modifier.fillMaxSize(),
                Modifier.fillMaxSize(),
                expanded.value,
                selectedOptionText == stringResource(R.string.common_select),
                selectedOptionText,
            )
            Spacer(modifier = Modifier.height(8.dp))
            // The options are labelled by the same rule as the selected text above.
            val payChannelNames = model.payChannelList.map {
                if (!it.enum.isNullOrEmpty()) PaymentChannels.getPayChannelLabel(it.enum!!, it.method_enum) else it.name.orEmpty()
            }
            // A click closes the menu and stores the index, which the dialog's confirm handler
            // later reads.
            FilterDropDownStringView(
                expanded = expanded.value,
                onDismissRequest = { expanded.value = false },
                filterStringArray = payChannelNames,
                onClick = {
                    expanded.value = false
                    model.selectedChannelIndex = it
                },
                selectedIndex = model.selectedChannelIndex,
                lastSelectedIndex = selectedIndex
            )
        }
    }
}
