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
     * Marks Shopee and VeltaLia valid again when their login is still stored; GoFood's token is
     * refreshed by DralaRelSync when the main screen opens.
     */
    override suspend fun start() {
        if (ShopeeUserUtil.getToken().isNotEmpty()) {
            ValidityStatus.setValid()
        }
        if (VeltaLiaUserUtil.readToken().isNotBlank()) {
            ValidityState.setValid()
        }
    }

    /**
     * 清除各个平台的登录状态
     */
    override suspend fun logoutDelivery() {
        // Clears the session and validity state for every platform. stop() clears only a subset.
        ShopeeUserUtil.clearCookiesAndToken()
        ValidityStatus.setInvalid()
        DralaRelUserManager.clear()
        DeliveryTokenStore.invalidate(Platform.dralarel)
        VeltaLiaUserUtil.removeToken()
        ValidityState.setInvalid()
    }

    /**
     * Unlike logoutDelivery, this keeps the Shopee session, the DralaRel user and the VeltaLia
     * token. It resets only both validity flags and marks the dralarel token invalid.
     */
    override suspend fun stop() {
        ValidityStatus.setInvalid()
        DeliveryTokenStore.invalidate(Platform.dralarel)
        ValidityState.setInvalid()
    }
}
