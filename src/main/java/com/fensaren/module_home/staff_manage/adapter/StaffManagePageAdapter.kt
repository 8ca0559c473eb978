/*
 * Turns a list of tab menu models into pager pages, one fragment per position. A position becomes
 * either the change-schedule fragment or a web-page fragment whose arguments hold a route looked
 * up in remote config and an optional tip.
 */
package com.fensaren.module_home.staff_manage.adapter

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.fensaren.module_home.R
import app.store.menu.StoreManageMenuModel
import app.schedule.ScheduleNavigator
import app.renbetor.RenbeTorFragmentProvider
import config.RemoteConfig

class StaffManagePageAdapter(
    fragment: Fragment,
    private val tabList: List<StoreManageMenuModel>
) : FragmentStateAdapter(fragment) {
    override fun getItemCount(): Int {
        return tabList.size
    }

    // The shift history tab shows the schedule page; every other tab loads a web page by its config name.
    override fun createFragment(position: Int): Fragment {
        return if (tabList.getOrNull(position)?.name == R.string.shift_shift_history) {
            ScheduleNavigator.createChangeScheduleFragment()
        } else {
            RenbeTorFragmentProvider.getRenbeTorFragment().apply {
                val bundle = Bundle()
                // A position out of range or a null config_name stores a null "url"; for example,
                // config_name "account_manage" stores RemoteConfig.getPageRoute("account_manage").
                bundle.putString("url", tabList.getOrNull(position)?.config_name?.let { RemoteConfig.getPageRoute(it) })
                // "tip" is put only when the model's tip is non-null; otherwise the bundle has no
                // "tip" key.
                tabList.getOrNull(position)?.tip?.let {
                    bundle.putInt("tip", it)
                }
                arguments = bundle
            }
        }
    }
}
