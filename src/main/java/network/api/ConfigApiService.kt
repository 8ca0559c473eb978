/*
 * Declares two suspend endpoints. One takes a device type, shop id and org id and returns an
 * UpgradePopupModel. The other sends a map of parameters and returns the global configuration as a
 * map. Both results come wrapped in BaseModel.
 */
package network.api

import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.model.UpgradePopupModel

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

interface ConfigApiService {
    /**
     * 检测升级弹窗
     */
    @Headers("secret:config", "url_key:domain_api_disoo")
    @GET("base/config/upgrade_popup/check_popup")
    suspend fun checkUpgradePopup(
        @Query("device_type") deviceType: String,
        @Query("shop_id") shopId: String,
        @Query("org_id") orgId: String
    ): BaseModel<UpgradePopupModel>

    /**
     * 获取全局配置
     */
    @Headers("secret:config", "url_key:domain_api_disoo")
    @POST("base/config/all/global_version")
    suspend fun postGlobalVersion(@Body params: Map<String, @JvmSuppressWildcards Any>): BaseModel<Map<String, Any>>
}
