package delivery.token

import androidx.compose.runtime.internal.StabilityInferred
import com.fensaren.data.delivery.common.constant.Platform
import com.fensaren.data.delivery.go_food.DralaRelRepository
import app.dralarel.api.DralaRelUserManager
import veltalia.VeltaLiaUserUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.cookie.ShopeeUserUtil
import app.validity.ValidityStatus
import delivery.token2.DeliveryTokenStore
import validity.ValidityState

@StabilityInferred(parameters = 0)
object DeliveryTokenUtil {

    var tokenValid = false

    var refreshing = false

    var initialized = false

    /**
     * Grab and Shopee are checked first so the DralaRel early return never skips them.
     */
    suspend fun initToken(repository: DralaRelRepository) {

        val grabToken = VeltaLiaUserUtil.readToken()
        // Without a stored Grab token, ValidityState is left unchanged.
        if (!grabToken.isNullOrBlank()) {
            val token = VeltaLiaUserUtil.readToken()
            if (token.isNotBlank()) {
                ValidityState.setValid()
            } else {
                ValidityState.setInvalid()
            }
        }

        val shopeeAccount = ShopeeUserUtil.getAccount()
        // Without a Shopee account, ValidityStatus is left unchanged; a whitespace-only token
        // still counts as valid.
        if (!shopeeAccount.isNullOrBlank()) {
            val token = ShopeeUserUtil.getToken()
            if (token.isNotEmpty()) {
                ValidityStatus.setValid()
            } else {
                ValidityStatus.setInvalid()
            }
        }

        // Without a DralaRel phone number the token is marked invalid and no refresh is attempted.
        val phone = DralaRelUserManager.getPhoneNum()
        if (phone.isBlank()) {
            DeliveryTokenStore.invalidate(Platform.dralarel)
            return
        }

        // DralaRel validity is read from the access token after the refresh, not from the refresh
        // call's result.
        withContext(Dispatchers.IO) {
            repository.refreshToken()
            if (DralaRelUserManager.getAccessToken().isNotEmpty()) {
                DeliveryTokenStore.markValid(Platform.dralarel)
            } else {
                DeliveryTokenStore.invalidate(Platform.dralarel)
            }
        }
    }
}
