package com.fensaren.module_webview

import android.net.Uri
import android.os.Looper
import android.webkit.WebResourceRequest
import androidx.lifecycle.ViewModelProvider
import app.navigation.ModuleNavigator
import com.fensaren.calrilio.main.view_model.V2WorkBenchViewModel
import com.fensaren.calrilio.start.CalriLioTestRunner
import com.fensaren.calrilio.start.StartTestBase
import com.fensaren.calrilio.start.webViewIn
import com.fensaren.data.shop.model.ShopModelItem
import com.fensaren.module_common.utils.ShopUtil
import com.fensaren.module_login.token_invalid.TokenInValidActivity
import java.time.Duration
import jsbridge.JsBridgeInterface
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import preference.PreferenceStore

/**
 * The web POS page: the fragment that /module_app/web_pos opens loads the page it is given (one
 * this machine serves) and answers the page's JavaScript bridge: the signed-in user's data, the
 * workbench, and a "not handled" reply to a call it refuses (a reload without a target). A link to
 * another site opens in the browser, away from that bridge.
 */
@RunWith(CalriLioTestRunner::class)
class WebPosPageTest : StartTestBase() {
    private lateinit var token: String

    @Before
    fun signedIn() {
        token = backend.signIn(backend.addStaffPin(SHOP_ID, "1357", "Waiter", "login"))
        PreferenceStore.put(app, "user_token", token)
        ShopUtil.shopModelItem = ShopModelItem(shopId = SHOP_ID, name = SHOP_NAME)
        // The page shows a turning spinner until the web view reports the page finished, which
        // Robolectric's web view never does: frames are drawn only as the test moves the clock.
        ShadowChoreographer.setPaused(true)
    }

    @After
    fun framesAsBefore() {
        ShadowChoreographer.setPaused(false)
    }

    private fun step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
    }

    private fun <T : Any> await(what: String, probe: () -> T?): T {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            probe()?.let { return it }
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            step()
            Thread.sleep(10)
        }
    }

    @Test
    fun thePageLoadsAndItsBridgeIsAnswered() {
        val url = backend.baseUrl() + "pages/pos/index.html"
        val page = ModuleNavigator.getRenbeTorFragment().apply { putPageArguments(url, false) }
        val host = Robolectric.buildActivity(TokenInValidActivity::class.java).setup().get()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()

        val web = await("the page's web view") { webViewIn(page.requireView()) }
        await("the page's url (loaded: ${shadowOf(web).lastLoadedUrl})") { shadowOf(web).lastLoadedUrl?.takeIf { it == url } }
        val bridge = shadowOf(web).getJavascriptInterface("__jsbridge") as JsBridgeInterface

        // The page asks who is signed in: the answer goes back to its callback as a string.
        bridge.postMessage("""{"method":"getUserInfo","params":{},"callback":"onUser"}""")
        val loaded = await("the user's data") {
            shadowOf(web).lastLoadedUrl?.takeIf { it.startsWith("Javascript:onUser('") }
        }
        val reply = JSONObject(loaded.removePrefix("Javascript:onUser('").removeSuffix("')"))
        assertEquals(0, reply.getInt("code"))
        assertEquals(token, reply.getJSONObject("data").getString("token"))
        assertEquals(SHOP_ID, reply.getJSONObject("data").getString("shop_id"))
        assertEquals(SHOP_NAME, reply.getJSONObject("data").getString("shop_name"))

        // A reload without a target is not handled: the page hears so (code 10000).
        bridge.postMessage("""{"method":"reloadData","params":{"target":""},"callback":"onReload"}""")
        val refused = await("the refusal") {
            shadowOf(web).lastEvaluatedJavascript?.takeIf { it.startsWith("Javascript:onReload(") }
        }
        assertEquals(10000, JSONObject(refused.removePrefix("Javascript:onReload(").removeSuffix(")")).getInt("code"))

        // The page opens the workbench of the screen that hosts it.
        val workBench = ViewModelProvider(host)[V2WorkBenchViewModel::class.java]
        assertFalse(workBench.workBenchVisible.value)
        bridge.postMessage("""{"method":"openWorkBench","params":{},"callback":"onBench"}""")
        step()
        assertTrue(workBench.workBenchVisible.value)
    }

    @Test
    fun aLinkToAnotherSiteOpensInTheBrowser() {
        val url = backend.baseUrl() + "pages/pos/index.html"
        val page = ModuleNavigator.getRenbeTorFragment().apply { putPageArguments(url, false) }
        val host = Robolectric.buildActivity(TokenInValidActivity::class.java).setup().get()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        val web = await("the page's web view") { webViewIn(page.requireView()) }
        await("the page's url") { shadowOf(web).lastLoadedUrl?.takeIf { it == url } }
        fun follow(link: String) = web.webViewClient.shouldOverrideUrlLoading(web, object : WebResourceRequest {
            override fun getUrl() = Uri.parse(link)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        })

        // A link within the site loads in the page, where its bridge is answered.
        follow(backend.baseUrl() + "pages/pos/orders.html")
        assertEquals(backend.baseUrl() + "pages/pos/orders.html", shadowOf(web).lastLoadedUrl)

        // A link to another site is not loaded beside the bridge: the browser opens it.
        follow("https://elsewhere.example/offer")
        assertEquals(backend.baseUrl() + "pages/pos/orders.html", shadowOf(web).lastLoadedUrl)
        assertEquals("https://elsewhere.example/offer", shadowOf(app).nextStartedActivity.dataString)
    }
}
