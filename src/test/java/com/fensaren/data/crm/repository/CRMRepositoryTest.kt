package com.fensaren.data.crm.repository

import app.crm.api.CrmApi
import com.fensaren.data.crm.exception.RepeatMemberCardErrorException
import com.fensaren.data.crm.exception.RepeatPhoneErrorException
import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.project_common.net.CommonApiException
import java.net.ServerSocket
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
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
 * CRMRepository turns the server's answer to creating a customer into a Result: the customer the
 * server made, the exception that its code stands for (41001 the phone, 41006 the member card is
 * taken), or a plain failure when the call itself fails, which is never thrown to the caller.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class, sdk = [35])
class CRMRepositoryTest {
    private lateinit var backend: BackendStandIn
    private lateinit var repository: CRMRepository
    /** The same repository on a server that does not answer: the call itself fails. */
    private lateinit var down: CRMRepository

    @Before
    fun start() {
        backend = BackendStandIn.shared()
        backend.reset()
        // What the server holds: the shop, whose staff's token the calls carry.
        backend.addShop("shop-1", "Shop", "supplier-1", "ID", true)
        val token = backend.signIn(backend.addStaffPin("shop-1", "1357", "Waiter", "login"))
        val client = OkHttpClient.Builder()
            .addInterceptor { chain -> chain.proceed(chain.request().newBuilder().header("token", token).build()) }
            .build()
        fun api(url: String) = Retrofit.Builder()
            .baseUrl(url)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(CrmApi::class.java)
        repository = CRMRepository(api(backend.baseUrl()))
        val closedPort = ServerSocket(0).use { it.localPort }
        down = CRMRepository(api("http://127.0.0.1:$closedPort/"))
    }

    @Test
    fun creatingACustomerMapsTheServerCodes() = runBlocking {
        val created = repository.createCustomer(CustomerModel(phone = "0811", member_card = "M-1")).getOrThrow()
        assertEquals("u-1", created.user_id)
        assertTrue(repository.createCustomer(CustomerModel(phone = "0811")).exceptionOrNull() is RepeatPhoneErrorException)
        assertTrue(repository.createCustomer(CustomerModel(phone = "0822", member_card = "M-1")).exceptionOrNull() is RepeatMemberCardErrorException)
        assertTrue(down.createCustomer(CustomerModel(phone = "0833")).exceptionOrNull() is CommonApiException)

        assertEquals("0811", backend.received().first().param("phone"))
    }
}
