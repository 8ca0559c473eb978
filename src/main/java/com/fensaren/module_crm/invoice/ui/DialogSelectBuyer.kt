/*
 * Shows a fixed-width dialog where the user picks one buyer's taxpayer record from a scrolling
 * list and then confirms the choice. DialogSelectBuyer stores the chosen position as remembered
 * state, starting at the first entry. It gives each row a selected flag and a callback that moves
 * that state to the row's index. DialogSelectBuyerItem only draws a card and reports taps, and it
 * keeps no state of its own. The caller receives the selection only when the confirm button is
 * pressed, while a dismiss request calls onDismissClick with no selection.
 */
package com.fensaren.module_crm.invoice.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.window.DialogProperties
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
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

import com.fensaren.data.crm.model.TaxpayerInfoModel
import com.fensaren.module_common.R as CommonR
import com.fensaren.module_crm.R
import com.fensaren.module_crm.invoice.InvoiceViewModel

import theme.AppColors
import theme.AppShapes
import theme.AppTypography

import ui.common.ActionButton
import ui.common.CommonCloseableDialog
import ui.common.CommonDivider
import ui.common.SecondaryActionButton


@Composable
fun DialogSelectBuyer(taxpayerInfoList: List<TaxpayerInfoModel>, onDismissClick: () -> Unit, onSelectClick: (TaxpayerInfoModel) -> Unit) {
    val viewModel = viewModel<InvoiceViewModel>()
    // Index of the currently highlighted buyer in taxpayerInfoList
    val selectIndex = remember { mutableStateOf(0) }
    // Because showDialog is fixed to true, the dialog stays visible for as long as the caller
    // composes this function. Turning off usePlatformDefaultWidth lets the 496 dp width take
    // effect. Taps outside the dialog leave it open, and onDismissRequest simply forwards to
    // onDismissClick.
    CommonCloseableDialog(
        modifier = Modifier
            .width(496.dp)
            .heightIn(382.dp, 514.dp),
        showDialog = true,
        properties = DialogProperties(usePlatformDefaultWidth = false, dismissOnClickOutside = false),
        showCloseIcon = true,
        onDismissRequest = { onDismissClick() },
    ) {
        Column(
            modifier = Modifier
                .padding(top = 40.dp, bottom = 24.dp)
                .fillMaxWidth()
                .wrapContentHeight(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = stringResource(R.string.e_invoice_select_customer_invoice_information),
                modifier = Modifier
                    .padding(horizontal = 40.dp)
                    .wrapContentSize(),
                textAlign = TextAlign.Center,
                style = AppTypography.title().copy(color = AppColors.titleText),
            )
            Spacer(Modifier.size(40.dp))
            // The weight lets the list fill whatever room is left between the title and the
            // divider, and sizeIn keeps it between 122 and 280 dp. At the minimum it shows one 122
            // dp row. Two rows plus the 12 dp gap make 256 dp, and the 24 dp bottom padding brings
            // that to exactly 280 dp, so a third row has to scroll into view.
            LazyColumn(
                modifier = Modifier
                    .weight(1f)
                    .padding(horizontal = 40.dp)
                    .fillMaxWidth()
                    .sizeIn(minHeight = 122.dp, maxHeight = 280.dp),
                contentPadding = PaddingValues(bottom = 24.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Selection is tracked by position, not by identity. If the list changes while the
                // dialog is open, the stored index points to whatever entry now sits at that
                // position. Each row compares its own index with selectIndex, so exactly one card
                // is highlighted at a time.
                itemsIndexed(taxpayerInfoList) { index, taxpayerInfo ->
                    DialogSelectBuyerItem(
                        taxpayerInfo = taxpayerInfo,
                        selected = selectIndex.value == index,
                        onSelectClick = {
                            selectIndex.value = index
                        }
                    )
                }
            }
            CommonDivider(color = AppColors.divider)
            Spacer(Modifier.size(24.dp))
            Row(
                modifier = Modifier
                    .padding(horizontal = 40.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.Top,
            ) {
                SecondaryActionButton(
                    modifier = Modifier.fillMaxWidth(),
                    text = stringResource(R.string.common_confirm),
                ) {
                    // This reads the entry at the stored index directly, so the list needs at
                    // least one entry when confirm is pressed. If the user never taps a row, the
                    // index stays 0 and the first entry is returned.
                    onSelectClick(taxpayerInfoList[selectIndex.value])
                }
            }
        }
    }
}

@Composable
fun DialogSelectBuyerItem(taxpayerInfo: TaxpayerInfoModel, selected: Boolean, onSelectClick: () -> Unit) {
    // The clip comes before background and border so that both follow the card shape. A tap
    // anywhere on the 122 dp card calls onSelectClick, and the selected flag switches the fill to
    // white and the border to the selected colour.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(122.dp)
            .clip(AppShapes.card())
            .background(if (selected) Color.White else AppColors.itemBackground)
            .border(1.dp, if (selected) AppColors.selectedBorder else AppColors.itemBorder, AppShapes.card())
            .clickableNoIndication {
                onSelectClick.invoke()
            },
        contentAlignment = Alignment.Center,
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // A missing name is shown as empty text, whereas a missing TIN or passport number
            // falls back to "-".
            Text(
                text = taxpayerInfo.name ?: "",
                style = AppTypography.subtitle().copy(color = AppColors.itemText),
            )
            Text(
                text = "${stringResource(R.string.e_invoice_buyer_tin_no)}: ${taxpayerInfo.tin ?: "-"}",
                style = AppTypography.body().copy(color = AppColors.itemText),
            )
            Text(
                text = "${stringResource(R.string.e_invoice_buyer_passport_no)}: ${taxpayerInfo.id_doc_no ?: "-"}",
                style = AppTypography.body().copy(color = AppColors.itemText),
            )
            // This field shows blank text rather than "-" when trn_list is null or firstOrNull() returns
            // null.
            Text(
                text = "${stringResource(R.string.e_invoice_buyer_sst_registration_no)}: ${taxpayerInfo.trn_list?.firstOrNull()?.number ?: ""}",
                style = AppTypography.body().copy(color = AppColors.itemText),
            )

        }
        // The check icon is placed after the Column in the Box, so it is drawn on top of the text
        // in the card's top-end corner and appears only on the selected card.
        if (selected) {
            Image(
                painterResource(CommonR.drawable.ic_common_text_selected),
                null,
                modifier = Modifier
                    .size(20.dp)
                    .align(Alignment.TopEnd),
            )
        }
    }
}
