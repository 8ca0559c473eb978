/*
 * Hosts the inventory Compose page in a routed, Hilt-injected fragment, asking the view model for
 * initial data when views are set up and for the stock list on each refresh.
 */
package com.fensaren.module_home.inventory

import androidx.compose.runtime.Composable
import androidx.fragment.app.viewModels
import com.alibaba.android.arouter.facade.annotation.Route
import dagger.hilt.android.AndroidEntryPoint
import app.inventory.ui.InventoryPage


@Route(path = "/module_home/inventory")
@AndroidEntryPoint
class InventoryFragment : Hilt_InventoryFragment() {
    /**
     * Lazily created and scoped to this fragment, so it survives configuration changes.
     */
    val viewModel by viewModels<InventoryViewModel>()

    @Composable
    override fun SetContent() {
        InventoryPage()
    }

    override fun initViews() {
        super.initViews()
        viewModel.initData()
    }

    override fun refreshData() {
        super.refreshData()
        viewModel.getStockList()
    }
}
