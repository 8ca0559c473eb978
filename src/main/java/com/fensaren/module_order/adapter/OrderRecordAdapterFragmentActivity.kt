package com.fensaren.module_order.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.order.navigation.OrderListNavigator
import com.fensaren.module_order.model.OrderRecordMenuModel

/** The order record pages, one per page entry of the menu, each built by its key. */
class OrderRecordAdapterFragmentActivity(
    activity: FragmentActivity,
    private val pages: List<OrderRecordMenuModel>
) : FragmentStateAdapter(activity) {
    override fun getItemCount(): Int {
        return pages.size
    }

    override fun createFragment(position: Int): Fragment {
        return when (pages[position].key) {
            "in_store_unpaid_orders" -> OrderListNavigator.getOrderUnpaidFragment()
            "in_store_completed_orders" -> OrderListNavigator.getInStoreOrderHistoryFragment()
            "online_orders" -> OrderListNavigator.getOnlineOrderHistoryFragment()
            else -> OrderListNavigator.getThirdPartyOrderHistoryFragment()
        }
    }
}
