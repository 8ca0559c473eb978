/*
 * The caller-ID settings page (route /module_app/caller_id, which the web page's "caller_id" opens
 * through ModuleNavigator): a Hilt entry-point fragment showing callerid.CallerIDSetting. The
 * screen's CallerIDViewModel is this fragment's, and the saved switch and port are read into it
 * when the fragment is created.
 */
package com.fensaren.calrilio.main.callerid

import androidx.compose.runtime.Composable
import androidx.fragment.app.viewModels
import callerid.CallerIDSetting
import com.alibaba.android.arouter.facade.annotation.Route
import com.fensaren.module_crm.caller_id.view_model.CallerIDViewModel
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
@Route(path = "/module_app/caller_id")
class CallerIDSettingFragment : Hilt_CallerIDSettingFragment() {

    private val viewModel: CallerIDViewModel by viewModels()

    @Composable
    override fun SetContent() {
        CallerIDSetting()
    }

    override fun initData() {
        viewModel.updateData()
    }
}
