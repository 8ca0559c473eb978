/*
 * Retrofit declarations for the message centre: refreshing the user's device record, marking
 * messages read and querying user messages. Each sends the same two static headers and returns a
 * BaseModel-wrapped result. queryUserMessages sends its map as URL query parameters, not as a
 * body.
 */
package fenvetix.api

import com.fensaren.data.manage.model.Messages
import com.fensaren.module_common.request.base.BaseModel
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.QueryMap

interface MessageCenterApi {

    // 刷新设备信息
    @Headers("secret:message", "url_key:domain_api_disoo")
    @POST("message_center/v1/refresh_user_device")
    suspend fun refreshUserDevice(@Body params: Map<String, @JvmSuppressWildcards Any>): BaseModel<Any>

    /**
     * Marks messages read; the map is sent as the JSON request body.
     */
    @Headers("secret:message", "url_key:domain_api_disoo")
    @POST("message_center/v1/read")
    suspend fun markMessagesRead(@Body params: Map<String, @JvmSuppressWildcards Any>): BaseModel<Any>

    // 查询用户消息
    @Headers("secret:message", "url_key:domain_api_disoo")
    @GET("message_center/v1/user_message/query")
    suspend fun queryUserMessages(@QueryMap params: Map<String, @JvmSuppressWildcards Any>): BaseModel<Messages>


}
