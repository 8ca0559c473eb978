/*
 * Builds the staff management tabs from the shop's operate settings and the user's permissions.
 * initData runs in viewModelScope: it sets loadState to Loading, loads the settings, and rebuilds
 * staffTabs in a fixed order (shift history, account, role). It then resets the selection to the
 * first tab and sets loadState to Completed. Compose state holders let the page recompose after
 * each change.
 */
package com.fensaren.module_home.staff_manage.view_model

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fensaren.data.shop.model.ShopOperateSettingModel
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_home.R
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch
import app.store.menu.StoreManageMenuModel
import com.fensaren.module_common.utils.ShopUtil
import app.common.util.UserPermissionUtil

@HiltViewModel
class StaffManageViewModel @Inject constructor(
    private val shopRepository: ShopRepository,
) : ViewModel() {
    private var operateSetting: ShopOperateSettingModel? = null

    /**
     * Contents are replaced in place rather than the list being reassigned, so observers keep the
     * same list, and the private setter keeps writes inside this class.
     */
    var staffTabs = mutableStateListOf<StoreManageMenuModel>()
        private set
    val selectedTab = mutableStateOf(0)
    var loadState: LoadState by mutableStateOf(LoadState.NoLoading)

    fun initData() {
        viewModelScope.launch {
            loadState = LoadState.Loading
            // If this yields null, isShiftSettingEnabled below is false.
            operateSetting = ShopUtil.loadOperateSetting(shopRepository, true)
            staffTabs.apply {
                // Clearing first keeps repeated calls, such as on refresh, from adding duplicate
                // tabs.
                clear()
                // Only the exact value "activated" counts; any other value, or missing settings,
                // passes false into the shift permission check.
                val isShiftSettingEnabled = operateSetting?.shift_feature_status == "activated"
                if (UserPermissionUtil.checkPermission("shift_record", isShiftSettingEnabled)) {
                    add(StoreManageMenuModel(
                        name = R.string.shift_shift_history,
                        config_name = "shift_history"
                    ))
                }
                if (UserPermissionUtil.checkPermission("set_account")) {
                    add(StoreManageMenuModel(
                        name = R.string.store_manage_account_manage,
                        config_name = "account_manage"
                    ))
                }
                if (UserPermissionUtil.checkPermission("role_setting")) {
                    add(StoreManageMenuModel(
                        name = R.string.store_manage_role_manage,
                        config_name = "role_power_setting"))
                }
            }
            // The old index may point past the new list, for example when three tabs shrink to
            // one, so the selection goes back to the first tab.
            selectedTab.value = 0

            loadState = LoadState.Completed
        }
    }
}
