package delivery.service

import app.cookie.ShopeeUserUtil
import app.dralarel.api.DralaRelUserManager
import app.validity.ValidityStatus
import com.fensaren.data.delivery.common.constant.Platform
import com.fensaren.module_delivery.common.repository.DeliveryRepository
import delivery.DeliveryAction
import delivery.token2.DeliveryTokenStore
import veltalia.VeltaLiaUserUtil
import validity.ValidityState

class DeliveryServiceImpl(
    private val repository: DeliveryRepository
): DeliveryAction {

    /**
     * 清除各个平台的登录状态
     */
    override suspend fun logoutDelivery() {
        // Clears the session and validity state for every platform. stop() clears only a subset.
        ShopeeUserUtil.logout()
        ValidityStatus.setInvalid()
        DralaRelUserManager.logout()
        DeliveryTokenStore.clear(Platform.dralarel)
        VeltaLiaUserUtil.removeToken()
        ValidityState.setInvalid()
    }

    /**
     * Unlike logoutDelivery, this keeps the Shopee session, the DralaRel user and the VeltaLia
     * token. It resets only both validity flags and the stored dralarel token.
     */
    override suspend fun stop() {
        ValidityStatus.setInvalid()
        DeliveryTokenStore.clear(Platform.dralarel)
        ValidityState.setInvalid()
    }
}
