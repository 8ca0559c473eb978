/*
 * Declares Retrofit suspend endpoints for cancelling the account, changing the password and
 * looking up user permissions; each returns its payload wrapped in BaseModel.
 */
package api

import com.fensaren.data.shop.model.UserPermission
import com.fensaren.module_common.request.base.BaseModel
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

interface UserApi {

    /**
     * No body or query parameters are sent; the call carries only its two header values.
     */
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @POST("o2oms/user/v2/cancel")
    suspend fun cancelAccount(): BaseModel<Any>

    /**
     * The map becomes the request body; JvmSuppressWildcards keeps the value type as plain Any so
     * Retrofit can resolve a converter for it.
     */
    @Headers("secret:user", "url_key:domain_api_disoo")
    @POST("ums/user/v2/password/update")
    suspend fun updatePassword(@Body params: Map<String, @JvmSuppressWildcards Any>): BaseModel<Any>

    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @GET("o2oms/user/v2/permission/query")
    suspend fun queryPermission(
        @Query("shop_id") shopId: String,
        @Query("device_type") deviceType: String,
    ): BaseModel<UserPermission>
}
