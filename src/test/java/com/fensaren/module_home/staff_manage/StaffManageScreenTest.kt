package com.fensaren.module_home.staff_manage

import app.router.Router
import com.fensaren.calrilio.main.store_manage.fragment.WebPageFragment
import com.fensaren.calrilio.start.CalriLioTestRunner
import com.fensaren.calrilio.start.MainScreenTestBase
import com.fensaren.calrilio.start.webViewIn
import com.fensaren.module_common.utils.ShopUtil
import com.fensaren.module_login.token_invalid.TokenInValidActivity
import com.fensaren.module_login.ui.LoginActivity
import config.ConfigStore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer

/**
 * Staff management opened by its route (/module_home/staff_manage) for a manager signed in on the
 * login screen: the account tab is the web page at the configured address of "account_manage".
 */
@RunWith(CalriLioTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StaffManageScreenTest : MainScreenTestBase() {

    private var host: ActivityController<TokenInValidActivity>? = null

    @After
    fun closeHost() {
        host?.pause()?.stop()?.destroy()
    }

    @Test
    fun theAccountTabShowsItsWebPage() {
        backend.putConfig("domains", mapOf("web_page" to backend.baseUrl() + "web"))
        ConfigStore.init()
        awaitOnMain("the configuration") { ConfigStore.config()["domains"] }
        backend.putShopSetting(SHOP_ID, "operate_setting", mapOf("shift_feature_status" to "activated"))
        ShopUtil.clearSettings()
        backend.addAccount("manager@bistro.test", PASSWORD, SHOP_ID, "Manager", "login", "shift_record", "set_account", "role_setting")
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.viewModel.userName.value = "manager@bistro.test"
        login.viewModel.password.value = PASSWORD
        login.viewModel.performAccountLogin()
        awaitStartedActivity("the main screen")

        // The page's spinner turns until the web view reports the page loaded: frames run as the clock moves.
        ShadowChoreographer.setPaused(true)
        val host = Robolectric.buildActivity(TokenInValidActivity::class.java).also { this.host = it }.setup().get()
        val screen = Router.navigation("/module_home/staff_manage") as StaffManageFragment
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, screen).commitNow()
        val page = awaitStepping("the account tab") { screen.childFragmentManager.findFragmentByTag("f1") }
        val web = awaitStepping("the account tab's web view") { page.view?.let { webViewIn(it) } }
        assertEquals(WebPageFragment::class.java, page.javaClass)
        assertEquals(listOf("shift_history", "account_manage", "role_power_setting"), screen.viewModel.staffTabs.map { it.config_name })
        awaitStepping("the page's address (loaded: ${shadowOf(web).lastLoadedUrl})") {
            shadowOf(web).lastLoadedUrl?.takeIf { it == backend.baseUrl() + "web/pages/account_manage" }
        }
    }
}
