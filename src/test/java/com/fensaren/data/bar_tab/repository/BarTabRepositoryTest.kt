package com.fensaren.data.bar_tab.repository

import androidx.test.core.app.ApplicationProvider
import api.BarTabApi
import com.fensaren.data.bar_tab.exception.BarTabExistException
import com.fensaren.data.bar_tab.exception.BarTabUnOpenException
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import stubs.backend.BackendStandIn

/**
 * BarTabRepository turns the server's answer to opening a tab into a Result: success, or the
 * exception that the server's code stands for (12031 a tab of that name is open, 28011 bar tabs
 * are not open in the shop).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class, sdk = [35])
class BarTabRepositoryTest {
    private lateinit var backend: BackendStandIn
    private lateinit var repository: BarTabRepository

    @Before
    fun start() {
        backend = BackendStandIn.shared()
        backend.reset()
        // Bar tabs are open in shop-1 only.
        backend.putShopSetting("shop-1", "bar_tab_setting", mapOf("is_open" to true))
        val api = Retrofit.Builder()
            .baseUrl(backend.baseUrl())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(BarTabApi::class.java)
        repository = BarTabRepository(ApplicationProvider.getApplicationContext(), api)
    }

    @Test
    fun openingATabMapsTheServerCodes() = runBlocking {
        assertTrue(repository.createBarTab(shopId = "shop-1", customerName = "Ann", authAmount = 500).isSuccess)
        assertTrue(repository.createBarTab(shopId = "shop-1", customerName = "Ann").exceptionOrNull() is BarTabExistException)
        assertTrue(repository.createBarTab(shopId = "shop-2", customerName = "Bob").exceptionOrNull() is BarTabUnOpenException)

        val sent = backend.received().first()
        assertEquals("Ann", sent.param("customer_name"))
        assertEquals("500", sent.param("auth_amount"))
    }
}
