package version

import androidx.compose.runtime.mutableStateOf
import app.format.AppConfig

/**
 * What MainViewModel.refreshVersionState works out about the shop's subscription: the earliest
 * expiring version's name and its whole days left, which of the three reminder tiers apply, whether
 * the version has expired, and the shop name, image, phone and text that the reminder and expired
 * dialogs show. isLightMode (the test builds) gives the expired dialog its full-width buttons.
 */
class VersionExpiryState {
    val firstReminderVisible = mutableStateOf(false)
    val secondReminderVisible = mutableStateOf(false)
    val thirdReminderVisible = mutableStateOf(false)
    val expiredVisible = mutableStateOf(false)
    val shopName = mutableStateOf("")
    val versionName = mutableStateOf("")
    val leftDays = mutableStateOf(0L)
    val image = mutableStateOf("")
    val phone = mutableStateOf("")
    val text = mutableStateOf("")
    val isLightMode = AppConfig.isTestBuild()
}
