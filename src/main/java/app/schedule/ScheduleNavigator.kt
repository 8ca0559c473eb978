/*
 * Builds the change-schedule screen through its Router path, cast to Fragment.
 */
package app.schedule

import androidx.fragment.app.Fragment
import app.router.Router

object ScheduleNavigator {
    fun createChangeScheduleFragment(): Fragment {
        return Router.build("/module_home/change_schedule").navigation() as Fragment
    }
}
