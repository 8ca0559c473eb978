package veltalia

import app.cookie.ShopeeUserUtil
import app.events4.EventFlowPair
import app.ext.emitAndAwait
import app.dralarel.api.DralaRelUserManager
import com.fensaren.project_common.net.TokenManager
import validity.ValidityState
import app.validity.ValidityStatus
import com.fensaren.data.delivery.common.constant.Platform
import com.fensaren.module_common.model.EventModel
import delivery.DeliveryNavigator
import delivery.token2.DeliveryTokenStore

/**
 * Check some business logic before calling the order API
 * the business scenario is to check whether the logged-in account belongs to the given store.
 *
 * @return `true` to forbid the order; `false` to allow.
 */
internal suspend fun beforeOperationOrder(platform: String, storeId: String): Boolean {
    //  Check whether the current account matches its relevant store ID, if not then forbid ordering
    if (platform == Platform.veltalia.name) {
        if (VeltaLiaUserUtil.readMerchantId() == storeId) {
            return false
        }
    } else if (platform == Platform.shopeefood.name) {
        // The store ID is converted to a string so it can be compared with storeId.
        if (ShopeeUserUtil.getStoreId().toString() == storeId) {
            return false
        }
    } else if (platform == Platform.dralarel.name) {
        if (DralaRelUserManager.getUUID() == storeId) {
            return false
        }
    }
    // Reached on any ID mismatch and also for an unrecognized platform, so unknown platforms are
    // always forbidden here. The event is awaited before returning true.
    EventFlowPair.primaryEvents.emitAndAwait(
        EventModel("event_merchant_id_not_equal_show", platform)
    )
    return true
}

/**
 * check whether to allow the start of a new order
 *
 * @return `true` to forbid the new order; `false` to allow.
 */
internal suspend fun beforeUpdateOrder(
    platform: String,
    isSilent: Boolean = false
): Boolean {
    // Judge whether the token is invalid
    if (TokenManager.isTokenInvalid()) {
        // The shared token check comes before the per-platform checks and forbids every platform
        // without emitting any event, even when isSilent is false.
        return true
    }

    if (platform == Platform.veltalia.name) {
        if (ValidityState.isInvalid()) {
            // isSilent only suppresses the login prompt. The order is still forbidden.
            if (!isSilent) {
                EventFlowPair.primaryEvents.emitAndAwait(
                    EventModel("event_to_login", platform)
                )
            }
            return true
        } else {
            // A true status forbids the order. The status page is opened only when not silent.
            if (VeltaLiaUserUtil.readPlatformServiceStatus()) {
                if (!isSilent) {
                    DeliveryNavigator.navigateToPlatformServiceStatus(Platform.veltalia.name)
                }
                return true
            }
            return false
        }
    } else if (platform == Platform.shopeefood.name) {
        if (ValidityStatus.isInvalid()) {
            if (!isSilent) {
                EventFlowPair.primaryEvents.emitAndAwait(
                    EventModel("event_to_login", platform)
                )
            }
            return true
        } else {
            if (ShopeeUserUtil.readPlatformStatus()) {
                if (!isSilent) {
                    DeliveryNavigator.navigateToPlatformServiceStatus(Platform.shopeefood.name)
                }
                return true
            }
            return false
        }
    } else if (platform == Platform.dralarel.name) {
        // DralaRel validity comes from DeliveryTokenStore, not a validity state object.
        if (!DeliveryTokenStore.isValid(Platform.dralarel)) {
            if (!isSilent) {
                EventFlowPair.primaryEvents.emitAndAwait(
                    EventModel("event_to_login", platform)
                )
            }
            return true
        } else {
            if (DralaRelUserManager.getPlatformStatus()) {
                if (!isSilent) {
                    DeliveryNavigator.navigateToPlatformServiceStatus(Platform.dralarel.name)
                }
                return true
            }
            return false
        }
    }
    // Unlike beforeOperationOrder, an unrecognized platform is allowed here.
    return false
}
