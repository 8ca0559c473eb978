package com.fensaren.module_crm.nfc

import android.content.Intent
import android.content.pm.PackageManager
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import com.fensaren.data.shop.model.ShopModelItem
import com.fensaren.calrilio.start.CalriLioTestRunner
import com.fensaren.calrilio.start.StartTestBase
import com.fensaren.module_crm.R
import com.fensaren.module_home.HomeGraph
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNfcAdapter
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/**
 * Reading a member card on the NFC page: the card's id, in hex, is looked up as the member card of
 * a customer and the page closes once one holds it; a card that nobody holds, and a reader that
 * is turned off, leave the page open with the failure dialog and its reason.
 */
@RunWith(CalriLioTestRunner::class)
class NfcCardReadTest : StartTestBase() {
    @Before
    fun start() {
        // What the server holds: the shop's customers with their member cards; the lookups go
        // with a staff's token.
        HomeGraph.signIn(app, backend, ShopModelItem(shopId = SHOP_ID), "Cashier")
        backend.crm.put(backend.crm.addCustomer(SHOP_ID, "0811", "Ana"), "member_card", "04A1B2C3")
        backend.crm.put(backend.crm.addCustomer(SHOP_ID, "0822", "Ben"), "member_card", "04D4E5F6")
        // The device has a reader: NfcAdapter.getDefaultAdapter gives an adapter only when the
        // package manager reports the NFC feature, and it keeps the first answer for the context,
        // so the feature is set before anything asks for the adapter.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
        ShadowNfcAdapter.setNfcHardwareExists(true)
    }

    @After
    fun stop() {
        ShadowNfcAdapter.reset()
    }

    private fun tag(vararg id: Int): Tag = ReflectionHelpers.callStaticMethod(
        Tag::class.java, "createMockTag",
        ClassParameter.from(ByteArray::class.java, ByteArray(id.size) { id[it].toByte() }),
        ClassParameter.from(IntArray::class.java, IntArray(0)),
        ClassParameter.from(Array<Bundle>::class.java, arrayOf<Bundle>()),
        ClassParameter.from(Long::class.javaPrimitiveType, 0L),
    )

    private fun openPage() = Robolectric.buildActivity(
        NfcScanActivity::class.java,
        Intent(app, NfcScanActivity::class.java).putExtra("channel_name", "crm_event_member_card")
    ).setup()

    @Test
    fun aMemberCardIsReadAndAnUnknownOneFails() {
        val adapter = shadowOf(NfcAdapter.getDefaultAdapter(app))
        adapter.setEnabled(true)

        val known = openPage().get()
        assertTrue(adapter.isInReaderMode)
        adapter.dispatchTagDiscovered(tag(0x04, 0xA1, 0xB2, 0xC3))
        awaitOnMain("the known card") { known.isFinishing.takeIf { it } }

        val unknown = openPage().get()
        val page = ViewModelProvider(unknown)[NfcScanViewModel::class.java]
        adapter.dispatchTagDiscovered(tag(0x04, 0x99, 0x99, 0x99))
        awaitOnMain("the failure dialog") { page.isDialogShown().takeIf { it } }
        assertEquals(R.string.card_not_found, page.messageResId())
        assertFalse(unknown.isFinishing)
        assertEquals(listOf("04A1B2C3", "04999999"), backend.received().filter { it.path.endsWith("crm_user/detail") }.map { it.param("member_card") })
    }

    @Test
    fun aReaderThatIsOffIsReported() {
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(false)
        val page = ViewModelProvider(openPage().get())[NfcScanViewModel::class.java]
        assertTrue(page.isDialogShown())
        assertEquals(R.string.nfc_disabled, page.messageResId())
        assertTrue(page.isNfcSupported())
        assertFalse(page.isNfcEnabled())
    }
}
