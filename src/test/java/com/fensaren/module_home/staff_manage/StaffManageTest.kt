package com.fensaren.module_home.staff_manage

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.Utils
import com.fensaren.data.shop.model.ShopModelItem
import com.fensaren.data.shop.model.ShopOperateSettingModel
import com.fensaren.data.user.model.User
import com.fensaren.data.user.model.UserInfo
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_common.utils.ShopUtil
import com.fensaren.module_home.HomeGraph
import com.fensaren.module_home.staff_manage.view_model.StaffManageViewModel
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import preference.PreferenceStore
import stubs.backend.BackendStandIn

/**
 * Staff management shows a tab for each part the signed-in user may manage: shift history only
 * while the shop has the shift feature on, then accounts and roles; loading again rebuilds the
 * tabs instead of adding them twice.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, sdk = [35])
class StaffManageTest {
    private val app: Application get() = ApplicationProvider.getApplicationContext()

    @Before
    fun start() {
        Utils.init(app)
        val backend = BackendStandIn.shared()
        backend.reset()
        backend.addShop("shop-1", "Corner Bistro", "supplier-1", "US", true)
        HomeGraph.signIn(app, backend, ShopModelItem(shopId = "shop-1"), "Mia")
    }

    private fun user(vararg permissions: String) = PreferenceStore.put(app, "user",
        GsonUtils.toJson(UserInfo(user = User(userId = "u-1", shopId = "shop-1", permissions = permissions.toList()))))

    private fun tabs(vm: StaffManageViewModel): List<String> {
        vm.initData()
        HomeGraph.awaitOnMain("the tabs") { (vm.loadState == LoadState.Completed).takeIf { it } }
        vm.loadState = LoadState.NoLoading
        return vm.staffTabs.map { it.config_name }
    }

    @Test
    fun tabsFollowPermissionsAndTheShiftFeature() {
        val vm = HomeGraph.viewModel(app, StaffManageViewModel::class.java)
        user("shift_record", "set_account", "role_setting")
        ShopUtil.operateSetting = ShopOperateSettingModel(shift_feature_status = "activated")
        assertEquals(listOf("shift_history", "account_manage", "role_power_setting"), tabs(vm))
        assertEquals(listOf("shift_history", "account_manage", "role_power_setting"), tabs(vm))

        ShopUtil.operateSetting = ShopOperateSettingModel(shift_feature_status = "inactivated")
        user("shift_record", "role_setting")
        vm.selectedTab.value = 1
        assertEquals(listOf("role_power_setting"), tabs(vm))
        assertEquals(0, vm.selectedTab.value)
    }
}
