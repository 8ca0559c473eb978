/*
 * Shows the shift history screen through Compose and asks ShiftViewModel to load shift data, both
 * when views are first set up and whenever the host requests a refresh.
 */
package com.fensaren.module_home.change_schedule

import androidx.compose.runtime.Composable
import androidx.fragment.app.viewModels

import com.alibaba.android.arouter.facade.annotation.Route
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel

import app.schedule.filter.ShiftHistoryView

import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
@Route(path = "/module_home/change_schedule")
class ShiftHistoryFragment : Hilt_ShiftHistoryFragment() {

    /**
     * Scoped to this fragment by viewModels, so its state outlives configuration changes.
     */
    private val shiftViewModel by viewModels<ShiftViewModel>()

    @Composable
    override fun Content() {
        ShiftHistoryView()
    }

    override fun initViews() {
        super.initViews()
        // The base setup runs first, then the shift data load starts.
        shiftViewModel.initData()
    }

    override fun refreshData() {
        super.refreshData()
        shiftViewModel.initData()
    }
}
