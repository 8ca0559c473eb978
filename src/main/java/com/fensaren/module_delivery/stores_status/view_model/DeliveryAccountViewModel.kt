/*
 * Holds the Compose state for a screen that lists the delivery-platform accounts saved on this
 * device, plus the dialogs and selections around them. Both loaders fetch the shop's delivery
 * setting fresh, with the cache off, using the shop id from ShopUtil. loadPlatforms fills the
 * login dialog's platform list. getDeliverySetting fills supportPlatforms and then, in the same
 * coroutine, calls getSavedAccount, which rebuilds merchants from each platform's locally stored
 * login data. The UI reads the mutable state fields, and the select methods record which account
 * row the user acted on.
 */
package com.fensaren.module_delivery.stores_status.view_model

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.cookie.ShopeeUserUtil
import com.fensaren.module_common.utils.ShopUtil
import app.dralarel.api.DralaRelUserManager
import app.print2.DataCacheUtil
import app.validity.ValidityStatus
import com.fensaren.data.delivery.common.constant.Platform
import com.fensaren.data.delivery.calrilio.model.SupportPlatform
import com.fensaren.data.delivery.calrilio.repository.DeliverySettingRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_delivery.stores_status.model.MerchantModel
import delivery.token2.DeliveryTokenStore
import veltalia.VeltaLiaUserUtil
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import com.google.accompanist.swiperefresh.SwipeRefreshState
import validity.ValidityState

/**
 * The two repositories are used only to look up the shop id and fetch that shop's delivery
 * setting.
 */
class DeliveryAccountViewModel(
    private val shopRepository: ShopRepository,
    private val deliverySettingRepository: DeliverySettingRepository
) : ViewModel() {
    /**
     * Set only by selectMerchant; getSavedAccount does not reset it, so after a refresh it can
     * point to a merchant that is no longer in merchants.
     */
    var selectedMerchant: MerchantModel? = null
    /**
     * Rebuilt by getSavedAccount in the order of supportPlatforms, with at most one entry per
     * supported platform entry.
     */
    val merchants = mutableStateListOf<MerchantModel>()

    val isLoading = mutableStateOf(false)
    val isCompleted = mutableStateOf(false)
    val isUnavailable = mutableStateOf(false)
    val isVisible = mutableStateOf(false)
    val isEnabled = mutableStateOf(true)

    var keyword = ""
    /**
     * Only the reference has a private setter; the list contents stay mutable, and in this class
     * only getDeliverySetting refills it.
     */
    var supportPlatforms = mutableStateListOf<SupportPlatform>()
        private set
    /**
     * Starts in the refreshing state, so the indicator spins until the first getDeliverySetting
     * call finishes.
     */
    val swipeRefreshState = SwipeRefreshState(true)

    val deliverySettingLoadState = mutableStateOf<LoadState>(LoadState.NoLoading)
    val merchantLoadState = mutableStateOf<LoadState>(LoadState.NoLoading)

    /**
     * The account list dialog of the order list page (AccountListDialog), opened by the stores
     * status page's account button, and the delete and logout confirmations its rows ask for.
     */
    val showAccountList = mutableStateOf(false)
    val showDeleteDialog = mutableStateOf(false)
    val showLogoutDialog = mutableStateOf(false)
    /** The platform of the account row tapped last in that list; [selectedMerchant] is its merchant. */
    var selectedPlatform: String = ""

    fun selectPlatform(platform: String) {
        selectedPlatform = platform
    }

    fun selectMerchant(merchant: MerchantModel) {
        selectedMerchant = merchant
    }

    /** Whether the login screen shows the platforms to log in to and sync orders from (DeliveryLoginDialog). */
    val platformDialogVisible = mutableStateOf(false)
    /** Every platform the shop's delivery setting offers, for that dialog, and its load's state. */
    val platforms = mutableStateListOf<SupportPlatform>()
    val platformLoadState = mutableStateOf<LoadState>(LoadState.NoLoading)

    fun loadPlatforms() {
        viewModelScope.launch {
            platformLoadState.value = LoadState.Loading
            val setting = DataCacheUtil.instance.getDeliverySetting(
                deliverySettingRepository = deliverySettingRepository,
                shopId = ShopUtil.getShopId(shopRepository),
                useCache = false
            )
            // The list is cleared only after the fetch returns, so the old entries stay visible
            // while loading.
            platforms.clear()
            setting?.support_platform?.let { platforms.addAll(it) }
            // For example, a setting with support_platform = null leaves platforms empty and marks
            // Completed, while a null setting leaves it empty and marks Error.
            platformLoadState.value = if (setting != null) LoadState.Completed else LoadState.Error
        }
    }

    fun getDeliverySetting() {
        viewModelScope.launch {
            // Refreshing is switched off right after the fetch, before the accounts are rebuilt.
            swipeRefreshState.isRefreshing = true
            val shopId = ShopUtil.getShopId(shopRepository)
            val setting = DataCacheUtil.instance.getDeliverySetting(
                deliverySettingRepository = deliverySettingRepository,
                shopId = shopId,
                useCache = false
            )
            swipeRefreshState.isRefreshing = false
            deliverySettingLoadState.value = LoadState.NoLoading
            setting?.also {
                supportPlatforms.clear()
                it.support_platform?.let { platforms -> supportPlatforms.addAll(platforms) }
                // getSavedAccount runs inside this coroutine, so merchants are fully rebuilt
                // before the Completed state on the next line is set.
                getSavedAccount()
                deliverySettingLoadState.value = LoadState.Completed
            }
            deliverySettingLoadState.value = LoadState.Completed
        }
    }

    /**
     * Reads the saved merchant name of the given platform, waiting at most 20 ms.
     */
    fun getPlatformName(platform: String): String {
        // runBlocking blocks the calling thread until the block ends, which is at most about 20 ms
        // when called from the UI.
        val out = runBlocking {
            // The timeout cancels the block only at a suspension point, so a reader that does not
            // suspend can run longer than 20 ms.
            withTimeoutOrNull(20) {
                when (platform) {
                    "veltalia" -> VeltaLiaUserUtil.readMerchantName()
                    "shopeefood" -> ShopeeUserUtil.readMerchantName()
                    Platform.dralarel.name -> DralaRelUserManager.getMerchantInfo()?.outlet_name ?: ""
                    else -> ""
                }
            }
        }
        // Both a timeout, which gives null, and an unknown platform, which falls into else, come
        // back as an empty string.
        return out ?: ""
    }

    suspend fun getSavedAccount() {
        // merchants is emptied before the rebuild; this method sets only NoLoading and then
        // Completed on merchantLoadState, never Loading or Error.
        merchantLoadState.value = LoadState.NoLoading
        merchants.clear()
        // Platform entries whose name matches none of the branches add nothing, and a platform
        // listed twice in supportPlatforms adds its merchant twice.
        supportPlatforms.forEach {
            when (it.platform) {
                "veltalia" -> {
                    val token = VeltaLiaUserUtil.readToken()
                    // A Veltalia account is listed only when a non-blank token is stored; the
                    // merchant id and name are read without further checks.
                    if (!token.isNullOrBlank()) {
                        val merchantId = VeltaLiaUserUtil.readMerchantId()
                        val merchantName = VeltaLiaUserUtil.readMerchantName()
                        val useValidity = it.is_platform_abnormal
                        val isValidity = ValidityState.isValid()
                        merchants.add(
                            element = MerchantModel(
                                platform = Platform.veltalia.name,
                                merchantId = merchantId,
                                merchantName = merchantName,
                                platform_logo_url = it.platform_logo_url.orEmpty(),
                                platform_service_status = useValidity,
                                token_valid = isValidity
                            )
                        )
                    }
                }

                "shopeefood" -> {
                    val account = ShopeeUserUtil.getAccount()
                    // Shopee Food needs both a non-blank stored account and stored user info
                    // before a row is added.
                    if (!account.isNullOrBlank() && ShopeeUserUtil.readUserInfo() != null) {
                        // The store id is stringified to fit MerchantModel.merchantId.
                        val storeId = ShopeeUserUtil.getStoreId().toString()
                        merchants.add(
                            element = MerchantModel(
                                platform = Platform.shopeefood.name,
                                merchantId = storeId,
                                merchantName = ShopeeUserUtil.readMerchantName(),
                                platform_logo_url = it.platform_logo_url.orEmpty(),
                                platform_service_status = it.is_platform_abnormal,
                                token_valid = ValidityStatus.isValid()
                            )
                        )
                    }
                }

                "dralarel" -> {
                    val phone = DralaRelUserManager.getPhoneNum()
                    if (phone.isNotBlank()) {
                        val info = DralaRelUserManager.getMerchantInfo()
                        // A DralaRel merchant is listed only when a phone number and merchant info
                        // are both present.
                        if (info != null) {
                            merchants.add(
                                element = MerchantModel(
                                    platform = Platform.dralarel.name,
                                    merchantId = DralaRelUserManager.getUUID(),
                                    merchantName = info.outlet_name,
                                    platform_logo_url = it.platform_logo_url.orEmpty(),
                                    platform_service_status = it.is_platform_abnormal,
                                    token_valid = DeliveryTokenStore.isValid(Platform.dralarel)
                                )
                            )
                        }
                    }
                }
            }
        }

        // This is reached even when no merchant was added, so an empty merchants list with
        // Completed means no saved accounts.
        merchantLoadState.value = LoadState.Completed
    }
}
