/*
 * Hosts the staff management screen by rendering StaffManagePage with this fragment. It has the
 * fragment-scoped view model rebuild its tabs in both initViews and refreshData.
 */
package com.fensaren.module_home.staff_manage

import androidx.compose.runtime.Composable
import androidx.fragment.app.viewModels
import com.alibaba.android.arouter.facade.annotation.Route
import com.fensaren.module_home.staff_manage.view_model.StaffManageViewModel
import dagger.hilt.android.AndroidEntryPoint
import staffmanage.StaffManagePage

@Route(path = "/module_home/staff_manage")
@AndroidEntryPoint
class StaffManageFragment : Hilt_StaffManageFragment() {
    @Composable
    override fun SetContent() {
        StaffManagePage(this)
    }

    /**
     * The fragment owns this instance, so the page and both initData calls share the same state.
     */
    val viewModel: StaffManageViewModel by viewModels()

    override fun initViews() {
        super.initViews()
        viewModel.initData()
    }

    override fun refreshData() {
        super.refreshData()
        viewModel.initData()
    }
}
