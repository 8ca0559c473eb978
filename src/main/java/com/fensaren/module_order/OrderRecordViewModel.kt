package com.fensaren.module_order

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_order.model.OrderRecordMenuModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import teleport.TeleportItemStore

/**
 * The order record screen: its menu of order lists (in-store unpaid and completed orders, online
 * orders, third-party orders), the pages those entries open, in menu order, and the selected page.
 */
@HiltViewModel
class OrderRecordViewModel @Inject constructor() : ViewModel() {
    val menuList = mutableStateListOf<OrderRecordMenuModel>()

    /** The page entries in menu order: each entry's children, or the entry itself if it has none. */
    val pages = mutableStateListOf<OrderRecordMenuModel>()

    val selectedIndex = mutableStateOf(0)

    val loadState = mutableStateOf(LoadState.NoLoading)

    /** Where the detail views of the pages put their drawer and dialogs, drawn above the pages. */
    val teleportItems = mutableStateOf(TeleportItemStore())

    fun initData() {
        loadState.value = LoadState.Loading
        menuList.clear()
        menuList.add(
            OrderRecordMenuModel(
                name = R.string.order_record_in_store_orders,
                key = "in_store_orders",
                childMenus = listOf(
                    OrderRecordMenuModel(name = R.string.common_unpaid, key = "in_store_unpaid_orders", isChild = true),
                    OrderRecordMenuModel(name = R.string.order_completed, key = "in_store_completed_orders", isChild = true),
                ),
                isExpand = mutableStateOf(true)
            )
        )
        menuList.add(OrderRecordMenuModel(name = R.string.online_ordering, key = "online_orders"))
        menuList.add(OrderRecordMenuModel(name = R.string.order_record_third_party_orders, key = "third_party_orders"))
        pages.clear()
        pages.addAll(menuList.flatMap { it.childMenus?.takeIf { c -> c.isNotEmpty() } ?: listOf(it) })
        // The rebuilt list may differ from the one before, so the selection goes back to the first
        // page.
        selectedIndex.value = 0
        loadState.value = LoadState.Completed
    }

    fun reload() {
        initData()
    }

    /** The keys of the pages, by page index. */
    fun tabKeys(): List<String> = pages.map { it.key }

    fun selectedTabIndex(): MutableState<Int> = selectedIndex

    fun getTeleportHost(): MutableState<TeleportItemStore> = teleportItems
}
