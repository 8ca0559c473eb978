package api

import com.fensaren.data.user.model.UserPermission
import com.fensaren.project_common.model.BaseModel
import vo.a_2
import vo.f_2
import vo.k_2
import vo.o_2
import vo.t_2

interface UserApi {

    @k_2("secret:merchant", "url_key:domain_api_disoo")
    @o_2("o2oms/user/v2/cancel")
    suspend fun cancelAccount(): BaseModel<Any>

    /**
     * Unlike the other two calls, this one is tagged with the user secret rather than the merchant
     * secret.
     */
    @k_2("secret:user", "url_key:domain_api_disoo")
    @o_2("ums/user/v2/password/update")
    suspend fun updatePassword(@a_2 params: Map<String, Any>): BaseModel<Any>

    @k_2("secret:merchant", "url_key:domain_api_disoo")
    @f_2("o2oms/user/v2/permission/query")
    suspend fun queryPermission(
        @t_2("shop_id") shopId: String,
        @t_2("device_type") deviceType: String,
    ): BaseModel<UserPermission>
}
