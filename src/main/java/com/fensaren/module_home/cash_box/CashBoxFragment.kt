/*
 * Hosts the cash box Compose page and drives its view model from the fragment's hooks: page setup
 * on view initialisation, form reset on refresh.
 */
package com.fensaren.module_home.cash_box

import androidx.compose.runtime.Composable
import androidx.fragment.app.viewModels
import app.cashbox.ui.CashBoxPage
import com.alibaba.android.arouter.facade.annotation.Route
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
@Route(path = "/module_home/cash_box")
class CashBoxFragment : Hilt_CashBoxFragment() {
    /**
     * Fragment-scoped, so the hooks and CashBoxPage share one instance.
     */
    private val viewModel: CashBoxViewModel by viewModels()

    override fun initViews() {
        super.initViews()
        viewModel.initPage()

    }

    override fun refreshData() {
        super.refreshData()
        viewModel.resetForm()
    }


    @Composable
    override fun SetContent() {
        CashBoxPage(viewModel)
    }

}
