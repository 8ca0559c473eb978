package com.fensaren.data.login.repository

import androidx.test.core.app.ApplicationProvider
import android.app.Application
import android.provider.Settings
import app.api.user.UserApi
import com.blankj.utilcode.util.Utils
import com.fensaren.project_common.net.CommonApiException
import com.fensaren.project_common.net.NetworkManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import preference.PreferenceStore
import stubs.backend.BackendStandIn

/**
 * LoginRepository through the app's own client (NetworkManager, pointed at the backend stand-in):
 * a login the server accepts gives the user and token, a refused one fails with the server's
 * message, and logout sends the stored token, which the server then no longer holds.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, sdk = [35])
class LoginRepositoryTest {
    private lateinit var backend: BackendStandIn
    private lateinit var app: Application
    private lateinit var repository: LoginRepository

    @Before
    fun start() {
        backend = BackendStandIn.shared()
        backend.reset()
        backend.addShop("shop-1", "Shop One", "supplier-1", "MY", true)
        backend.addAccount("ann@shop.test", "secret", "shop-1", "Ann", "login")
        backend.addStaffPin("shop-1", "1234", "Bob", "login")
        app = ApplicationProvider.getApplicationContext()
        Utils.init(app)
        // The device id that ParamsInterceptor sends comes from ANDROID_ID.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "login-test-device")
        repository = LoginRepository(NetworkManager.apiRetrofit.create(UserApi::class.java), app)
    }

    @Test
    fun accountLoginMapsTheAnswer() = runBlocking {
        val user = repository.login("ann@shop.test", "secret").getOrThrow()!!
        assertEquals("Ann", user.user.nickname)
        assertEquals("shop-1", user.user.shopId)
        assertTrue(user.token.orEmpty() in backend.issuedTokens())

        val refused = repository.login("ann@shop.test", "wrong").exceptionOrNull()
        assertTrue(refused is CommonApiException)
        assertEquals("incorrect account or password", (refused as CommonApiException).msg)
    }

    @Test
    fun pinLoginMapsTheAnswer() = runBlocking {
        assertEquals("Bob", repository.loginByPin("1234", "shop-1", "tablet").getOrThrow().user.nickname)
        val refused = repository.loginByPin("9999", "shop-1", "tablet").exceptionOrNull()
        assertEquals("pin code invalid", (refused as CommonApiException).msg)
    }

    @Test
    fun logoutSendsTheStoredToken() = runBlocking {
        val token = repository.login("ann@shop.test", "secret").getOrThrow()!!.token!!
        PreferenceStore.put(app, "user_token", token)

        repository.logout()

        val sent = backend.received().last()
        assertEquals("o2oms/user/v2/logout", sent.path)
        assertEquals("Bearer $token", sent.headers["authorization"])
        assertFalse(token in backend.issuedTokens())
    }
}
