/*
 * Rewrites the display metrics so that the screen width always measures 1280dp, then updates the
 * configuration's dp sizes to match. It also keeps a shared long-screen flag in companion state,
 * which checkLongScreen sets from the pixel aspect ratio. For example, 1920×1080 pixels gives a
 * scale of 1.5, densityDpi 240, a 1280dp width and a 720dp height.
 */
package app.common.util

import android.content.Context
import android.content.res.Resources

class ScreenDensityHelper {
    companion object{
        /**
         * Process-wide mutable state. It stays false until checkLongScreen or setLongScreenFlag
         * sets it.
         */
        var isLongScreen = false
        fun adjustDensity(context: Context) {
            val resources: Resources = context.resources
            applyDensity(resources)
        }

        // Rescales the density so that the screen width always spans 1280dp
        fun applyDensity(resources: Resources) {
            val metrics = resources.displayMetrics
            val scaleFactor = metrics.widthPixels / 1280f
            metrics.density = scaleFactor
            // scaledDensity is set to the same factor, so sp text ignores the user's font scale.
            metrics.scaledDensity = scaleFactor
            metrics.densityDpi = (160 * scaleFactor).toInt()
            // Despite its name, this value is the screen height in dp, taken from the new density.
            val screenWidthDp = (resources.displayMetrics.heightPixels.toFloat() / resources.displayMetrics.density).toInt()
            resources.configuration.screenHeightDp = screenWidthDp
            resources.configuration.screenWidthDp = (resources.displayMetrics.widthPixels.toFloat() / resources.displayMetrics.density).toInt()
        }

        fun checkLongScreen(context: Context){
            val screenHeight = context.resources.displayMetrics.heightPixels
            val screenWidth = context.resources.displayMetrics.widthPixels

            // The ratio is checked in either orientation: 1920×1080 gives 1.78 and counts as long,
            // while 1280×800 gives exactly 1.6 and does not.
            fun isLongScreen(): Boolean {
                val heightToWidthRatio = screenHeight.toFloat() / screenWidth
                val widthToHeightRatio = screenWidth.toFloat() / screenHeight
                return heightToWidthRatio > 1.6f || widthToHeightRatio > 1.6f
            }
            setLongScreenFlag(isLongScreen())
        }

        fun setLongScreenFlag(result: Boolean) {
            isLongScreen = result
        }
    }
}
