package delivery.login

import androidx.lifecycle.ViewModelStoreOwner
import app.loadstate.ListLoadState
import com.fensaren.data.delivery.common.constant.Platform
import com.fensaren.module_delivery.common.viewmodel.DeliveryBaseLoginViewModel
import com.fensaren.module_delivery.go_food.login.viewmodel.DralaRelLoginViewModel
import viewmodel.getViewModel

/**
 * Only dralarel has a login view model; every other platform yields null, which callers treat as a
 * no-op or false.
 */
fun ViewModelStoreOwner.getLoginViewModel(platform: Platform):DeliveryBaseLoginViewModel? {
    return when(platform) {
        Platform.dralarel -> getViewModel(DralaRelLoginViewModel::class.java, this, null, null)
        else -> {
            return null
        }
    }
}

/**
 * Null when the platform has no login view model; otherwise its load state.
 */
fun ViewModelStoreOwner.getLoginStateOf(platform: Platform): ListLoadState? {
    val viewModel = getLoginViewModel(platform) ?: return null
    return viewModel.getLoadState()
}
