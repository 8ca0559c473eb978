/*
 * Holds Compose state for a list of authorized merchants and a logged-in flag that starts true;
 * nothing here changes either.
 */
package com.fensaren.module_delivery.login

import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.lifecycle.ViewModel
import com.fensaren.export_delivery.model.AuthMerchantModel

class PlatformViewModel : ViewModel() {
    val authMerchants = mutableStateListOf<AuthMerchantModel>()
    val loggedIn = mutableStateOf(true)
}
