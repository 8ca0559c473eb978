/*
 * Renders the in-store order history filter bar. It shows a date-range chip group, option chips
 * for order type, status and payment method, and a server chip when the view model enables it.
 * Tapping an option chip stores a filter key in the view model and shows one shared bottom sheet.
 * The sheet's rows are rebuilt from that key by buildFilterOptions, and its checked state and taps
 * go through isFilterOptionSelected and applyFilterSelection. Chip captions come from
 * selectedFilterLabel, which matches stored values back against the same option lists, so the key
 * strings and option values must agree across all these functions.
 */
package app.instore.filter

import androidx.compose.runtime.Composable
import com.fensaren.module_common.model.LabelValueBean
import com.fensaren.module_common.ui.view.FilterChipGroup
import com.fensaren.module_common.ui.view.FilterOptionChip
import com.fensaren.module_order_list.R
import com.fensaren.module_order_list.history.in_store.view_model.InStoreHistoryViewModel
import app.format.TimezoneDateManager
import filtersheet.InStoreFilterSheet
import paychannel.formattedChannel
import app.utils.ResourceHelper
import util.BooleanUtils

/**
 * Every chip and the sheet read their state from the view model, so this function keeps no state
 * of its own.
 */
@Composable
fun InStoreHistoryFilterView(viewModel: InStoreHistoryViewModel) {
    val startDate = viewModel.startDate().value
    val endDate = viewModel.endDate().value

    // Picked dates are converted to timestamps before they reach the view model. Clearing the
    // range is wired to noOp, so the stored dates stay as they were.
    FilterChipGroup(
        startDate = startDate,
        endDate = endDate,
        onDateRangeSelected = { startDate, endDate ->
            setDateRange(viewModel,startDate,endDate)
        },
        onDateRangeCleared = {
            noOp()
        }
    )

    // Each option chip shows the label of the current selection for its key and opens the sheet
    // for that same key.
    FilterOptionChip(
        text = selectedFilterLabel(viewModel, "order_type"),
        onClick = { openOrderTypeFilter(viewModel) }
    )
    FilterOptionChip(
        text = selectedFilterLabel(viewModel, "order_status"),
        onClick = { openOrderStatusFilter(viewModel) }
    )
    FilterOptionChip(
        text = selectedFilterLabel(viewModel, "order_payment_method"),
        onClick = { openPaymentMethodFilter(viewModel) }
    )
    // Only the server chip is conditional; the other three chips always render.
    if(viewModel.serverFilterEnabled().value) {
        FilterOptionChip(
            text = selectedFilterLabel(viewModel, "order_server"),
            onClick = { openServerFilter(viewModel) }
        )
    }
    // One sheet serves all four filters. Its rows follow currentFilterType, so the list changes
    // whenever an open function stores a new key.
    InStoreFilterSheet(
        visible = viewModel.filterSheetVisible().value,
        options = buildFilterOptions(viewModel.currentFilterType(), viewModel),
        isSelected = { value, index -> isFilterOptionSelected(viewModel, value, index) },
        onDismiss = { dismissFilterSheet(viewModel) },
        onSelect = { value, index -> applyFilterSelection(viewModel, value, index) }
    )
}

// 辅助函数
private fun setDateRange(viewModel: InStoreHistoryViewModel, startDate: String, endDate: String) {
    // Both picked date strings go through DateFormatter.toTimestamp and are passed to the view
    // model together as one range.
    viewModel.updateDateRange(TimezoneDateManager.stringToMillis(startDate), TimezoneDateManager.stringToMillis(endDate))
}

/**
 * Shows the sheet and sets its filter key. The four open functions differ only in the key string,
 * which must match the keys checked in the selection, build and label functions.
 */
private fun openOrderTypeFilter(viewModel: InStoreHistoryViewModel) {
    viewModel.filterSheetVisible().value = true
    viewModel.setCurrentFilterType("order_type")
}

private fun openOrderStatusFilter(viewModel: InStoreHistoryViewModel) {
    viewModel.filterSheetVisible().value = true
    viewModel.setCurrentFilterType("order_status")
}

private fun openPaymentMethodFilter(viewModel: InStoreHistoryViewModel) {
    viewModel.filterSheetVisible().value = true
    viewModel.setCurrentFilterType("order_payment_method")
}
private fun openServerFilter(viewModel: InStoreHistoryViewModel) {
    viewModel.filterSheetVisible().value = true
    viewModel.setCurrentFilterType("order_server")
}

/**
 * Serves as the date-range clear handler, which therefore has no effect.
 */
private fun noOp() {}

/**
 * Decides whether a sheet row is checked. The empty value marks the "all" row, which is checked
 * only when nothing is selected. For example, with no order types selected, "" returns true and
 * "in-store" returns false.
 */
private fun isFilterOptionSelected(viewModel: InStoreHistoryViewModel,value: String,index: Int): Boolean {

    if (viewModel.currentFilterType() == "order_type") {

        val selectedValues = viewModel.selectedOrderTypes()

        return if (value.isEmpty() && selectedValues.isEmpty()) {
            true
        } else {
            selectedValues.contains(value)
        }

    }

    // Payment rows need both the value and the row index to match, because several rows can share
    // one pay_channel value when they differ in sub-channel or EDC type. If channel X is stored
    // with index 2, only row 2 is checked and not a row 3 with the same value.
    if (viewModel.currentFilterType() == "order_payment_method") {

        val selectedValues = viewModel.selectedPayChannels()

        return if (value.isEmpty() && selectedValues.isEmpty()) {
            true
        } else {
            selectedValues.contains(value) &&
                    viewModel.selectedPayChannelIndexes().contains(index)
        }

    }

    if (viewModel.currentFilterType() == "order_status") {

        val selectedValues = viewModel.selectedOrderStatuses()

        return if (value.isEmpty() && selectedValues.isEmpty()) {
            true
        } else {
            selectedValues.contains(value)
        }

    }

    // The server filter keeps a single nullable id instead of a list; null stands for all servers.
    if (viewModel.currentFilterType() == "order_server") {

        val selectedValue = viewModel.selectedServerId()

        return if (value.isEmpty() && selectedValue == null) {
            true
        } else {
            selectedValue == value
        }

    }

    // An unrecognised filter key leaves every row unchecked.
    return false

}
/**
 * Hides the sheet without changing any selection or refreshing.
 */
private fun dismissFilterSheet(viewModel: InStoreHistoryViewModel) {

    viewModel.filterSheetVisible().value = false

}

/**
 * Applies a single choice: the tapped value is stored as a one-element list, and the "all" row
 * stores an empty list. The list is then refreshed and the sheet closed.
 */
private fun applyFilterSelection(viewModel: InStoreHistoryViewModel,value: String,index: Int) {

    if (viewModel.currentFilterType() == "order_type") {

        if (value.isEmpty()) {
            viewModel.setSelectedOrderTypes(emptyList())
        } else {
            viewModel.setSelectedOrderTypes(listOf(value))
        }

    } else if (viewModel.currentFilterType() == "order_payment_method") {

        if (value.isEmpty()) {
            viewModel.setSelectedPayChannels(emptyList())
            // Channels and indexes are always set together, so the index list lines up with the
            // channel list that the selection and label checks read.
            viewModel.setSelectedPayChannelIndexes(emptyList())
        } else {
            viewModel.setSelectedPayChannels(listOf(value))
            viewModel.setSelectedPayChannelIndexes(listOf(index))
        }

    } else if (viewModel.currentFilterType() == "order_status") {

        if (value.isEmpty()) {
            viewModel.setSelectedOrderStatuses(emptyList())
        } else {
            viewModel.setSelectedOrderStatuses(listOf(value))
        }

    }

    else if (viewModel.currentFilterType() == "order_server") {

        // Row 0 is always the "all servers" row, so it maps to null whatever its value.
        viewModel.setSelectedServerId(
            if (value.isEmpty() || index == 0) {
                null
            } else {
                value
            }
        )

    }

    // The refresh runs for every key, after the new selection has been written.
    viewModel.refresh()
    viewModel.filterSheetVisible().value = false

}

/**
 * Returns label and value rows for a filter key, where row 0 is always an "all" entry with an
 * empty value. Payment and server rows come from the view model, so without it only the "all" row
 * is produced for those keys. Building payment rows also writes into the view model's edcTypeMap
 * and subChannelMap.
 */
private fun buildFilterOptions(filter: String, viewModel: InStoreHistoryViewModel? = null): List<LabelValueBean> {
    return when (filter) {
        "order_type" -> listOf(
            LabelValueBean(ResourceHelper.getString(com.fensaren.module_order_list.R.string.order_all_types), ""),
            LabelValueBean(ResourceHelper.getString(com.fensaren.module_order_list.R.string.order_type_dine_in), "in-store"),
            LabelValueBean(ResourceHelper.getString(com.fensaren.module_order_list.R.string.order_type_takeaway), "take-away"),
            LabelValueBean(ResourceHelper.getString(com.fensaren.module_order_list.R.string.order_type_self_pick_up), "self_pick_up"),
            LabelValueBean(ResourceHelper.getString(com.fensaren.module_order_list.R.string.order_type_delivery), "self_delivery")
        )
        "order_status" -> listOf(
            LabelValueBean(ResourceHelper.getString(com.fensaren.module_order_list.R.string.order_all_status), ""),
            LabelValueBean(ResourceHelper.getString(com.fensaren.module_order_list.R.string.order_status_completed), "PAID"),
            LabelValueBean(ResourceHelper.getString(com.fensaren.module_order_list.R.string.order_status_refunded), "REFUNDED"),
            LabelValueBean(ResourceHelper.getString(com.fensaren.module_order_list.R.string.order_status_canceled), "CANCELLED")
        )
        "order_payment_method" -> buildList {
            add(
                LabelValueBean(
                    ResourceHelper.getString(com.fensaren.module_order_list.R.string.order_all_payments),
                    ""
                )
            )

            // Map keys are sheet row positions, offset by one to skip the "all" row.
            viewModel?.payChannels()?.forEachIndexed { index, item ->
                // 下标从 1 开始，0 为“全部”选项
                val groupIndex = index + 1
                // A non-empty edcType becomes a parenthesised suffix on the label; for example,
                // "X" gives "(X)".
                val edcSuffix = if (BooleanUtils.isTrue(item.edcType?.isNotEmpty()))
                    "(${item.edcType})"
                else
                    ""
                // Any non-empty sub_channel other than "online" is recorded as "offline".
                val subChannelLabel =
                    if (BooleanUtils.isTrue(item.sub_channel?.isNotEmpty()))
                        if (item.sub_channel == "online") "online" else "offline"
                    else
                        ""
                // Entries are written only for rows that have a value, and earlier entries are not
                // removed here. A row without an EDC type therefore gets no entry from this build.
                if (edcSuffix.isNotEmpty()) {
                    viewModel.edcTypeMap()[groupIndex] = item.edcType

                }

                if (subChannelLabel.isNotEmpty()) {
                    viewModel.subChannelMap()[groupIndex] = subChannelLabel
                }
                // The label joins formattedChannel with the suffix. The value is the raw
                // pay_channel, which can repeat across rows.
                add(
                    LabelValueBean(
                        label = formattedChannel(
                            item.pay_channel,
                            item.sub_channel
                        ) + edcSuffix,
                        value = item.pay_channel
                    )
                )
            }
        }
        "order_server" -> buildList {

            add(
                LabelValueBean(
                    ResourceHelper.getString(
                        com.fensaren.module_order_list.R.string.transaction_all_servers
                    ),
                    ""
                )
            )

            // The label falls back from nickname to account to an empty string. A missing user_id
            // gives an empty value, which the selection logic treats like the "all" row.
            viewModel?.shopAccounts()?.forEach { item ->

                val label =
                    item.nickname
                        ?: item.account
                        ?: ""

                val value =
                    item.user_id.orEmpty()

                add(
                    LabelValueBean(
                        label = label,
                        value = value
                    )
                )
            }
        }
        else -> emptyList()
    }
}

/**
 * Computes the chip caption. It uses the "all" string when nothing is selected; otherwise it uses
 * the label of the first option whose value is selected, or an empty string if none matches.
 */
private fun selectedFilterLabel(viewModel: InStoreHistoryViewModel,filter: String): String {

    return when (filter) {

        "order_type" -> {

            val selectedValues = viewModel.selectedOrderTypes()

            if (selectedValues.isEmpty()) {
                ResourceHelper.getString(
                    R.string.order_all_types
                )
            } else {

                // Called without the view model, since order type rows are fixed.
                buildFilterOptions(filter)
                    .firstOrNull {
                        selectedValues.contains(it.value)
                    }
                    ?.label
                    .orEmpty()
            }
        }

        "order_payment_method" -> {

            val selectedValues = viewModel.selectedPayChannels()

            if (selectedValues.isEmpty()) {

                ResourceHelper.getString(
                    R.string.order_all_payments
                )

            } else {

                // Looks up the EDC type stored for the first selected index. For example, index 2
                // with edcType "X" gives "X", which must then appear in a label such as "…(X)".
                // With no entry the suffix is empty and contains("") is true, so the row is picked
                // by its stored index.
                val edcSuffix =
                    if (viewModel.selectedPayChannelIndexes().isNotEmpty())
                        viewModel.edcTypeMap()[viewModel.selectedPayChannelIndexes()[0]] .orEmpty()
                    else ""

                // Passing the view model rebuilds the payment rows and rewrites the EDC and
                // sub-channel maps as a side effect.
                buildFilterOptions(filter,viewModel)
                    .withIndex()
                    .firstOrNull { (index, it) ->

                        selectedValues.contains(it.value) &&
                                viewModel.selectedPayChannelIndexes().contains(index) &&
                                it.label?.contains(edcSuffix) == true
                    }
                    ?.value
                    ?.label
                    .orEmpty()
            }
        }

        "order_status" -> {

            val selectedValues = viewModel.selectedOrderStatuses()

            if (selectedValues.isEmpty()) {

                ResourceHelper.getString(
                    R.string.order_all_status
                )

            } else {

                buildFilterOptions(filter)
                    .firstOrNull {
                        selectedValues.contains(it.value)
                    }
                    ?.label
                    .orEmpty()
            }
        }
        "order_server" -> {

            val selectedValue = viewModel.selectedServerId()

            if (selectedValue == null) {

                ResourceHelper.getString(
                    R.string.transaction_all_servers
                )

            } else {

                // Server rows also need the view model, because they are listed from its shop
                // accounts.
                buildFilterOptions(filter,viewModel)
                    .firstOrNull {
                        it.value == selectedValue
                    }
                    ?.label
                    .orEmpty()
            }
        }
        else -> ""
    }

}
