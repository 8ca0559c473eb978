/*
 * Declares two suspend endpoints. One takes a device type, shop id and org id and returns an
 * UpgradePopupModel. The other sends a map of parameters and returns the global configuration as a
 * map. Both results come wrapped in BaseModel.
 */
package network.api

import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.model.UpgradePopupModel

import tk.a_2
import tk.f_2
import tk.k_2
import tk.o_2
import tk.t_2

interface ConfigApiService {
    /**
     * 检测升级弹窗
     */
    @k_2("secret:config", "url_key:domain_api_disoo")
    @f_2("base/config/upgrade_popup/check_popup")
    suspend fun checkUpgradePopup(
        @t_2("device_type") deviceType: String,
        @t_2("shop_id") shopId: String,
        @t_2("org_id") orgId: String
    ): BaseModel<UpgradePopupModel>

    /**
     * 获取全局配置
     */
    @k_2("secret:config", "url_key:domain_api_disoo")
    @o_2("base/config/all/global_version")
    suspend fun postGlobalVersion(@a_2 params: Map<String, Any>): BaseModel<Map<String, Any>>
}
