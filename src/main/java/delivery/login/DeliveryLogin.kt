/*
 * Routes login actions for delivery platforms, named by string, to login state held in view models
 * from this ViewModelStoreOwner. "veltalia" and "shopeefood" use GrapFoodLoginViewModel and
 * ShopeeLoginViewModel. Other names are mapped through platform and go to getLoginViewModel or
 * getLoginStateOf, where null means nothing happens, false, or NoLoading. Getters and setters
 * share fields: setLoginEnabled writes what isLoggedIn and isSessionValid read, setPlatformEnabled
 * writes what isVerifyNeeded reads, and setRememberLogin writes what isValidateCodeRequired reads.
 * isLoginRequired uses the validity objects and the token store instead of view models.
 */
package delivery.login

import androidx.lifecycle.ViewModelStoreOwner
import app.validity.ValidityStatus
import com.fensaren.data.delivery.common.constant.Platform
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_delivery.R
import com.fensaren.module_delivery.grab_food.viewmodel.GrapFoodLoginViewModel
import com.fensaren.module_delivery.shopee_food.login.viewmodel.ShopeeLoginViewModel
import app.common.util.ToastUtil
import delivery.token2.DeliveryTokenStore
import delivery.token2.platform
import validity.ValidityState
import viewmodel.getViewModel

/**
 * veltalia and shopeefood have their own view models; any other name is mapped through platform,
 * and nothing happens when that platform has no login view model.
 */
fun ViewModelStoreOwner.clearLoginInfo(platform: String) {
    // Both view models are looked up before the branch, so each call resolves them from this owner
    // even when the else branch uses neither.
    val veltaLiaViewModel = getViewModel(GrapFoodLoginViewModel::class.java, this, null, null)
    val shopeeFoodViewModel = getViewModel(ShopeeLoginViewModel::class.java, this, null, null)
    // For other platforms clearing calls onStart, the same call cancelLogin makes in its else
    // branch.
    when(platform) {
        "veltalia" -> veltaLiaViewModel.clearLoginInfo()
        "shopeefood" -> shopeeFoodViewModel.clearLoginInfo()
        else -> this.getLoginViewModel(platform.platform)?.onStart()
    }
}

// --- 登录：获取当前登录状态 ---
fun ViewModelStoreOwner.getLoginState(platform: String) : LoadState{
    val veltaLiaViewModel = getViewModel(GrapFoodLoginViewModel::class.java, this, null, null)
    val shopeeFoodViewModel = getViewModel(ShopeeLoginViewModel::class.java, this, null, null)
    return if(platform == "veltalia") {
        veltaLiaViewModel.loadState
    }else if(platform == "shopeefood") {
        shopeeFoodViewModel.loadState
    }else {
        // Two cases become NoLoading: the mapped platform has no login view model (any platform
        // but dralarel), or its ListLoadState has a null loadState.
        val viewModel = this.getLoginStateOf(platform.platform) ?: return LoadState.NoLoading
        viewModel.loadState ?: LoadState.NoLoading
    }
}
// --- shopeefood：获取当前登录用户的手机号，其他平台返回空字符串 ---
fun ViewModelStoreOwner.getAccountPhone(platform: String): String {
    val shopeeLoginViewModel = getViewModel(ShopeeLoginViewModel::class.java, this, null, null)
    // The shopee view model is looked up before this check, so other platforms still resolve it
    // before getting the empty result.
    if (platform != "shopeefood") {
        return ""
    }
    // A null nonce model and a null phone both give an empty string.
    return shopeeLoginViewModel.getNonceModel()?.phone ?: ""
}

fun ViewModelStoreOwner.isLoginRequired(platform: String): Boolean {
    // No view model is used here: veltalia and shopeefood each ask their own validity object, and
    // other platforms need login when the token store reports no valid token for the mapped
    // platform.
    return when(platform) {
        "veltalia" -> ValidityState.isInvalid()
        "shopeefood" -> ValidityStatus.isInvalid()
        else -> {
            !DeliveryTokenStore.isValid(platform.platform)
        }
    }
}

fun ViewModelStoreOwner.isLoggedIn(platform: String): Boolean {
    val veltaLiaViewModel = getViewModel(GrapFoodLoginViewModel::class.java, this, null, null)
    val shopeeFoodViewModel = getViewModel(ShopeeLoginViewModel::class.java, this, null, null)
    // Each platform answers from a different flag: veltalia's loading, shopeefood's bound account,
    // otherwise refreshing; no login state counts as false.
    return when(platform) {
        "veltalia" ->  veltaLiaViewModel.isLoading
        "shopeefood" -> shopeeFoodViewModel.hasAccount
        else -> this.getLoginStateOf(platform.platform)?.refreshing ?: false
    }
}

fun ViewModelStoreOwner.isSessionValid(platform: String): Boolean {
    // There is no veltalia or shopeefood branch, so every name is mapped. This reads loadingMore,
    // which setLoginEnabled writes only for dralarel, and gives false for platforms with no login
    // view model.
    return getLoginStateOf(platform.platform)?.loadingMore ?: false
}

fun ViewModelStoreOwner.isVerifyNeeded(platform: String): Boolean {
    val shopeeFoodViewModel = getViewModel(ShopeeLoginViewModel::class.java, this, null, null)
    // Reads the flags setPlatformEnabled writes: shopeefood's logging-in state, otherwise
    // the login state's empty flag.
    return when(platform) {
        "shopeefood" -> shopeeFoodViewModel.loggingIn
        else -> this.getLoginStateOf(platform.platform)?.empty ?: false
    }
}

fun ViewModelStoreOwner.isValidateCodeRequired(platform: String): Boolean {
    val shopeeFoodViewModel = getViewModel(ShopeeLoginViewModel::class.java, this, null, null)
    // nonceRequired and error are the fields setRememberLogin writes.
    return when(platform) {
        "shopeefood" -> shopeeFoodViewModel.nonceRequired
        else -> this.getLoginStateOf(platform.platform)?.error ?: false
    }
}

fun ViewModelStoreOwner.login(
    platform: String,
    account: String,
    password: String
) {
    val veltaLiaViewModel = getViewModel(GrapFoodLoginViewModel::class.java, this, null, null)
    val shopeeFoodViewModel = getViewModel(ShopeeLoginViewModel::class.java, this, null, null)
    // For platforms with no login view model the call is skipped without any signal to the caller.
    when(platform) {
        "veltalia" -> veltaLiaViewModel.veltaLiaLogin(account, password)
        "shopeefood" -> shopeeFoodViewModel.login(account, password)
        else -> {
            this.getLoginViewModel(platform.platform)?.login(account, password)
        }
    }
}

fun ViewModelStoreOwner.submitValidateCode(
    platform: String,
    validateCode: String,
) {
    val shopeeFoodViewModel = getViewModel(ShopeeLoginViewModel::class.java, this, null, null)
    // veltalia has no branch here, so its name goes through platform mapping like any other.
    when(platform) {
        "shopeefood" -> shopeeFoodViewModel.loginWithValidateCode(validateCode)
        else -> {
            this.getLoginViewModel(platform.platform)?.verifyCode(validateCode)
        }
    }
}

fun ViewModelStoreOwner.cancelLogin(platform: String) {
    val veltaLiaViewModel = getViewModel(GrapFoodLoginViewModel::class.java, this, null, null)
    val shopeeFoodViewModel = getViewModel(ShopeeLoginViewModel::class.java, this, null, null)
    // For veltalia and shopeefood, cancelling calls logout rather than the clearLoginInfo that
    // clearLoginInfo uses.
    when(platform) {
        "veltalia" -> veltaLiaViewModel.logout()
        "shopeefood" -> shopeeFoodViewModel.logout()
        else -> this.getLoginViewModel(platform.platform)?.onStart()
    }
}

fun ViewModelStoreOwner.sendPhoneCode(platform:String, phone:String = ""):Boolean{
    val shopeeFoodViewModel = getViewModel(ShopeeLoginViewModel::class.java, this, null, null)
    // shopeefood ignores phone and always reports true. For others, an empty phone returns false
    // before any lookup. A non-empty phone returns true even when no view model exists and
    // setPhoneNumber is skipped, e.g. ("x", "") gives false and ("x", "123") gives true.
    return when(platform) {
        "shopeefood" -> {
            shopeeFoodViewModel.requestPhone()
            true
        }
        else -> {
            if (phone.isEmpty()) {
                return false
            }
            this.getLoginViewModel(platform.platform)?.setPhoneNumber(phone)
            return true
        }
    }
}



fun ViewModelStoreOwner.isLoginComplete(platform: String): Boolean {
    // shopeefood always counts as complete, and veltalia has no branch of its own, so it is
    // mapped. Otherwise the result is hasMore of the view model's load state.
    return when(platform) {
        "shopeefood" -> true
        else -> {
            val viewModel = this.getLoginViewModel(platform.platform) ?: return false
            viewModel.getLoadState().hasMore
        }
    }
}

// 平台已有登录账号且不忽略限制时，只提示只能登录一个账号
fun ViewModelStoreOwner.setLoginEnabled(
    platform: String,
    enabled: Boolean = true,
    ignoreLimit: Boolean = true
) {
    val veltaLiaViewModel = getViewModel(GrapFoodLoginViewModel::class.java, this, null, null)
    val shopeeFoodViewModel = getViewModel(ShopeeLoginViewModel::class.java, this, null, null)
    when(platform) {
        "veltalia" -> {
            // The toast appears only when a valid veltalia session exists and ignoreLimit is
            // false. Because ignoreLimit defaults to true, a default call always sets the flag.
            // Example: valid session with ignoreLimit = false shows the toast and leaves isLoading
            // unchanged.
            if (!ValidityState.isInvalid() && !ignoreLimit) {
                ToastUtil.showPlainRes(R.string.only_login_one_account)
            }else{
                veltaLiaViewModel.isLoading = enabled
            }
        }
        "shopeefood" -> {
            if (!ValidityStatus.isInvalid() && !ignoreLimit) {
                ToastUtil.showPlainRes(R.string.only_login_one_account)
            }else{
                shopeeFoodViewModel.hasAccount = enabled
            }
        }
        // Matched by the enum's name and checked before else, so the dralarel string never reaches
        // the refreshing branch.
        Platform.dralarel.name -> {
            if (DeliveryTokenStore.isValid(Platform.dralarel) && !ignoreLimit) {
                ToastUtil.showPlainRes(R.string.only_login_one_account)
                // This exits the whole function. Nothing follows the when, so this has the same
                // effect as ending the branch.
                return
            }else{
                // dralarel writes loadingMore, the field isSessionValid reads; the generic branch
                // below writes refreshing, which isLoggedIn reads.
                this.getLoginStateOf(Platform.dralarel)?.loadingMore = enabled
            }
        }
        else -> this.getLoginStateOf(platform.platform )?.refreshing = enabled
    }
}

fun ViewModelStoreOwner.setPlatformEnabled(
    platform: String,
    enabled: Boolean,
) {
    val shopeeFoodViewModel = getViewModel(ShopeeLoginViewModel::class.java, this, null, null)
    // veltalia has no branch here, so it falls to else and is mapped.
    when(platform) {
        "shopeefood" -> shopeeFoodViewModel.loggingIn = enabled
        else -> this.getLoginStateOf(platform.platform)?.empty = enabled
    }
}

fun ViewModelStoreOwner.setRememberLogin(
    platform: String,
    remember: Boolean
) {
    when(platform) {
        "shopeefood" -> {
            // The shopee view model is looked up only inside this branch, unlike the other
            // functions.
            val shopeeFoodViewModel = getViewModel(ShopeeLoginViewModel::class.java, this, null, null)
            shopeeFoodViewModel.nonceRequired = remember
        }
        else -> this.getLoginStateOf(platform.platform)?.error = remember
    }
}
