package com.fensaren.calrilio.main.cds

import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import app.navigation.ModuleNavigator
import com.fensaren.calrilio.R
import com.fensaren.calrilio.start.CalriLioTestRunner
import com.fensaren.calrilio.start.StartTestBase
import com.fensaren.calrilio.start.latestToastText
import com.fensaren.data.cds.CDSManager
import com.fensaren.data.cds.model.CDSModel
import com.fensaren.data.shop.model.ShopModelItem
import com.fensaren.module_common.utils.ShopUtil
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDisplayManager
import preference.PreferenceStore
import java.time.Duration

/**
 * The customer display settings (route /module_app/cds/detail): a display attached to the device
 * is added under a name; its setting is saved at the server and the display joins the app's list.
 * Without a name nothing is saved, and the same display can't be added twice.
 */
@RunWith(CalriLioTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CustomerDisplaySettingTest : StartTestBase() {

    private var detailScreen: ActivityController<CDSSettingDetailActivity>? = null
    private var secondDisplayId = 0

    @Before
    fun signedInWithASecondDisplay() {
        val staff = backend.addStaffPin(SHOP_ID, "1357", "Waiter", "login")
        PreferenceStore.put(app, "user_token", backend.signIn(staff))
        ShopUtil.shopModelItem = ShopModelItem(shopId = SHOP_ID, supplierId = SUPPLIER_ID)
        // The app's display list is kept in a file for the process; each test starts without one.
        runBlocking { CDSManager.saveCDSList(emptyList()) }
        CDSManager.loadCDSList()
        secondDisplayId = ShadowDisplayManager.addDisplay("w800dp-h480dp")
    }

    @After
    fun closeTheScreenAndForgetTheDisplay() {
        detailScreen?.pause()?.stop()?.destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // The app keeps its display list for the process: the display this test added is gone
        // with the test.
        runBlocking { CDSManager.saveCDSList(emptyList()) }
        CDSManager.loadCDSList()
    }

    private fun updateCalls() = backend.received().count { it.path.contains("cds_setting/update") }

    /** The detail screen as the app opens it for a new display. */
    private fun openNewDisplay(): Pair<CDSSettingDetailActivity, CDSDetailViewModel> {
        ModuleNavigator.openCdsDetail(0, CDSModel())
        val intent = awaitStartedActivity("the display's detail screen")
        val controller = Robolectric.buildActivity(CDSSettingDetailActivity::class.java, intent).setup()
        detailScreen = controller
        val screen = controller.get()
        return screen to ViewModelProvider(screen)[CDSDetailViewModel::class.java]
    }

    @Test
    fun aNamedDisplayIsSavedAtTheServerAndListedOnce() {
        val (screen, detail) = openNewDisplay()
        assertEquals(listOf(secondDisplayId), detail.getDisplays().map { it.displayId })
        detail.setSelectDisplayIndex(0)
        detail.getImages().addAll(listOf("https://img.test/a.png", "https://img.test/b.png"))

        // No name yet: nothing is sent and the screen stays.
        detail.addCDS(screen)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, updateCalls())
        assertNull(backend.cds.displaySetting(SHOP_ID))

        detail.setDeviceName("Front counter")
        detail.addCDS(screen)
        awaitOnMain("the screen closed after saving") { true.takeIf { screen.isFinishing } }
        val saved = backend.cds.displaySetting(SHOP_ID)!!
        assertEquals(listOf("https://img.test/a.png", "https://img.test/b.png"), saved["carousels"])
        assertEquals(listOf(secondDisplayId), CDSManager.getCDSList().map { it.displayId })

        // The same display again, as a new one: refused before anything is sent.
        val (again, second) = openNewDisplay()
        second.setSelectDisplayIndex(0)
        second.setDeviceName("Counter two")
        second.addCDS(again)
        assertEquals(again.getString(R.string.cds_repeat_device), awaitOnMain("the repeat tip") { latestToastText() })
        assertEquals(1, updateCalls())
        assertEquals(1, CDSManager.getCDSList().size)
    }
}
