/*
 * The customer display settings page (route /module_app/cds, which the web page's "cds_setting"
 * opens through ModuleNavigator): a Hilt entry-point fragment showing cds.ui.CDSView. Its
 * CDSViewModel takes the displays that CDSManager holds when the fragment is created and again
 * on each refresh, e.g. on coming back from the detail screen.
 */
package com.fensaren.calrilio.main.cds

import androidx.compose.runtime.Composable
import androidx.fragment.app.viewModels
import cds.ui.CDSView
import com.alibaba.android.arouter.facade.annotation.Route
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
@Route(path = "/module_app/cds")
class CDSFragment : Hilt_CDSFragment() {

    private val viewModel: CDSViewModel by viewModels()

    @Composable
    override fun SetContent() {
        CDSView()
    }

    override fun initData() {
        viewModel.refreshCdsList()
    }

    override fun onRefresh() {
        viewModel.refreshCdsList()
    }
}
