/*
 * Shows the electronic scale settings Compose screen in a Hilt entry-point fragment, and has its
 * view model load data once when the fragment is created and again on every refresh.
 */
package com.fensaren.calrilio.main.electronic_scale

import android.os.Bundle
import app.scale.dropdown.ElectronicScaleSetting
import androidx.compose.runtime.Composable
import androidx.fragment.app.viewModels
import dagger.hilt.android.AndroidEntryPoint
import com.fensaren.module_common.ui.base.BaseComposeFragment

@AndroidEntryPoint
class ElectronicScaleSettingFragment : Hilt_ElectronicScaleSettingFragment() {

    private val viewModel: ElectronicScaleSettingViewModel by viewModels()

    @Composable
    override fun SetContent() {
        ElectronicScaleSetting(requireActivity())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.loadData(requireActivity())
    }

    override fun onRefresh() {
        super.onRefresh()
        viewModel.loadData(requireActivity())
    }

}
