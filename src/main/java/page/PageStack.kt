package page

import com.blankj.utilcode.util.ActivityUtils

/**
 * The stack of open screens (activities). The main activity sits at the bottom; order, detail
 * and other pages open above it.
 */
object PageStack {

    /**
     * Closes every page above the bottom one, so the app is back on its main screen (used before
     * navigating home and locking the screen).
     */
    fun clear() {
        // ActivityUtils lists the live activities newest first, so the last one is the bottom.
        val activities = ActivityUtils.getActivityList()
        for (activity in activities.dropLast(1)) {
            if (!activity.isFinishing) {
                activity.finish()
            }
        }
    }
}
