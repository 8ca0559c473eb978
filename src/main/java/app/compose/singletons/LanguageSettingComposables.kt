/*
 * Holds the composable content that shows the language setting page.
 */
package app.compose.singletons

import androidx.compose.runtime.Composable
import app.ui.page.LanguageSettingPage

object LanguageSettingComposables {
    val content: @Composable () -> Unit = { LanguageSettingPage() }
}
