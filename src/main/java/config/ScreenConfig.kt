package config

import android.content.res.Resources

/**
 * The screen the app runs on. A tablet-wide screen shows a list and the selected item's detail side
 * by side (split screen); a narrow one shows the detail alone.
 */
object ScreenConfig {
    private const val SPLIT_SCREEN_MIN_WIDTH_DP = 600

    fun isSplitScreen(): Boolean =
        Resources.getSystem().configuration.smallestScreenWidthDp >= SPLIT_SCREEN_MIN_WIDTH_DP
}
