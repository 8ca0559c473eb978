package setup

import android.app.Activity
import android.view.WindowManager

/**
 * The window setup every screen of the point of sale shares: the display stays on while a screen
 * of the app is in front.
 */
object ActivitySetup {
    fun apply(activity: Activity) {
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }
}
