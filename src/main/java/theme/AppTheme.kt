package theme

import androidx.compose.material.MaterialTheme
import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable

/** The Material theme in the app's colours around [content]. */
@Composable
fun AppTheme(content: @Composable () -> Unit = {}) {
    MaterialTheme(
        colors = lightColors(
            primary = ThemePalette.Brand,
            secondary = ThemePalette.Brand,
            background = ThemePalette.PageBackground,
            surface = ThemePalette.Surface,
            error = ThemePalette.Error,
            onBackground = ThemePalette.TextPrimary,
            onSurface = ThemePalette.TextPrimary
        ),
        content = content
    )
}
