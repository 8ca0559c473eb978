package shopeefood

import app.cache2.AppCache
import app.cookie.ShopeeUserUtil
import com.blankj.utilcode.util.Utils

/**
 * The ShopeeFood sign-in that the delivery order sources rest on, as MainViewModel reads it to
 * list ShopeeFood among the shop's platforms: the merchant that ShopeeUserUtil saved at sign-in and
 * the access token of the saved user.
 */
object ShopeeFoodOrderSource {

    /** Where ShopeeUserUtil.saveMerchantId keeps the merchant id. */
    private const val KEY_SHOPEE_MERCHANT_ID = "preference_key_shopee_merchant_id"

    /** The saved merchant id, or null when no merchant was saved. */
    suspend fun getMerchantId(): String? =
        AppCache.getInt(Utils.getApp(), KEY_SHOPEE_MERCHANT_ID, -1).takeIf { it != -1 }?.toString()

    /** The saved user's access token, or null when nobody is signed in to ShopeeFood. */
    fun getAccessToken(): String? = ShopeeUserUtil.getToken().ifEmpty { null }
}
