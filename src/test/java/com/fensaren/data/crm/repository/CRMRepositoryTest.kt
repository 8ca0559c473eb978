package com.fensaren.data.crm.repository

import app.crm.api.CrmApi
import com.fensaren.data.crm.exception.RepeatMemberCardErrorException
import com.fensaren.data.crm.exception.RepeatPhoneErrorException
import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.project_common.net.CommonApiException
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
import stubs.backend.BackendStandIn.Reply

/**
 * CRMRepository turns the server's answer to creating a customer into a Result: the customer the
 * server made, the exception that its code stands for (41001 the phone, 41006 the member card is
 * taken), or a plain failure when the call itself fails, which is never thrown to the caller.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class, sdk = [35])
class CRMRepositoryTest {
    /** What the server holds: the customers by phone and the member cards given out. */
    private val phones = mutableSetOf<String>()
    private val memberCards = mutableSetOf<String>()
    private lateinit var backend: BackendStandIn
    private lateinit var repository: CRMRepository

    @Before
    fun start() {
        backend = BackendStandIn.shared()
        backend.reset()
        backend.openRoute("POST", "crm/v1/crm_user/create") { call ->
            val phone = call.param("phone")
            val card = call.param("member_card")
            when {
                phone == "down" -> Reply(500, 0, "server error", null)
                phone in phones -> Reply.error(41001, "phone exists")
                card != null && card in memberCards -> Reply.error(41006, "member card exists")
                else -> {
                    phones.add(phone!!)
                    card?.let { memberCards.add(it) }
                    Reply.ok(mapOf("user_id" to "u-${phones.size}", "phone" to phone, "member_card" to card))
                }
            }
        }
        val api = Retrofit.Builder()
            .baseUrl(backend.baseUrl())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(CrmApi::class.java)
        repository = CRMRepository(api)
    }

    @Test
    fun creatingACustomerMapsTheServerCodes() = runBlocking {
        val created = repository.createCustomer(CustomerModel(phone = "0811", member_card = "M-1")).getOrThrow()
        assertEquals("u-1", created.user_id)
        assertTrue(repository.createCustomer(CustomerModel(phone = "0811")).exceptionOrNull() is RepeatPhoneErrorException)
        assertTrue(repository.createCustomer(CustomerModel(phone = "0822", member_card = "M-1")).exceptionOrNull() is RepeatMemberCardErrorException)
        assertTrue(repository.createCustomer(CustomerModel(phone = "down")).exceptionOrNull() is CommonApiException)

        assertEquals("0811", backend.received().first().param("phone"))
    }
}
