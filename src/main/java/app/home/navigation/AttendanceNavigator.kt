/*
 * Wraps the home module's route paths. Each open function builds a route, attaches any extras and
 * navigates. Each get function looks up a route's fragment and casts it to Fragment.
 */
package app.home.navigation

import androidx.fragment.app.Fragment
import app.router.RouterHelper

/**
 * 首页模块相关页面导航
 */
object AttendanceNavigator {

    /**
     * 打开出勤页面
     */
    fun openAttendance(userId: String) {
        // The user id is passed unchanged as a string extra under the key userId.
        RouterHelper.build("/module_home/path_attendance")
            .withString("userId", userId)
            .navigation()
    }

    /**
     * 打开出勤记录列表页
     */
    fun openAttendanceList() {
        RouterHelper.build("/module_home/path_attendance_list").navigation()
    }

    /**
     * 获取出勤记录Fragment
     */
    fun getAttendanceListFragment(): Fragment {
        // The cast throws if the lookup yields null or a non-Fragment object, rather than
        // returning null.
        return RouterHelper.getFragment("/module_home/path_attendance_list_fragment") as Fragment
    }

    /**
     * 打开自动批量结算页面
     */
    fun openAutoBatchSettlement() {
        RouterHelper.build("/module_home/path_auto_batch_settlement").navigation()
    }

    /**
     * 打开每日结算页面
     */
    fun openDailySettlement() {
        RouterHelper.build("/module_home/daily_settlement").navigation()
    }

    /**
     * 获取 NewHome 首页 Fragment
     */
    fun getNewHomeFragment(): Fragment {
        // Same cast rule as the attendance list fragment: a null or non-Fragment lookup result
        // throws.
        return RouterHelper.getFragment("/module_home/new_home_page") as Fragment
    }

    /**
     * 打开结算历史列表页面
     */
    fun openSettlementHistory() {
        RouterHelper.build("/module_home/path_settlement_history_list").navigation()
    }

    /**
     * 打开交接班详情
     * @param isAutoBatchSettlementError 是否为自动批量结算出错
     */
    fun openShiftDetail(isAutoBatchSettlementError: Boolean = false) {
        // The boolean extra is always attached, so the target page receives an explicit false when
        // the default is used.
        RouterHelper.build("/module_home/shift_detail")
            .withBoolean("isAutoBatchSettlementError", isAutoBatchSettlementError)
            .navigation()
    }
}
