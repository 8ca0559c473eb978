/*
 * Hand-written in place of the route table that ARouter's annotation processor generates for the
 * "module_home" group (no processor runs here, and ARouter can't scan for it): the @Route pages of
 * module_home. CalriLioApplication registers it with ARouter.getInstance().addRouteGroup(...).
 * Shifts, attendance and cash box pages (area10); the home pages' routes go here as well.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;

import com.fensaren.module_home.attendance.AttendanceActivity;
import com.fensaren.module_home.attendance.AttendanceListActivity;
import com.fensaren.module_home.attendance.AttendanceListFragment;
import com.fensaren.module_home.cash_box.CashBoxFragment;
import com.fensaren.module_home.change_schedule.AutoBatchSettlementHistoryActivity;
import com.fensaren.module_home.change_schedule.SettlementHistoryActivity;

import java.util.Map;

public class ARouter$$Group$$module_home implements IRouteGroup {
    @Override
    public void loadInto(Map<String, RouteMeta> atlas) {
        atlas.put("/module_home/path_attendance", RouteMeta.build(RouteType.ACTIVITY, AttendanceActivity.class, "/module_home/path_attendance", "module_home", null, -1, -2147483648));
        atlas.put("/module_home/path_attendance_list", RouteMeta.build(RouteType.ACTIVITY, AttendanceListActivity.class, "/module_home/path_attendance_list", "module_home", null, -1, -2147483648));
        atlas.put("/module_home/path_attendance_list_fragment", RouteMeta.build(RouteType.FRAGMENT, AttendanceListFragment.class, "/module_home/path_attendance_list_fragment", "module_home", null, -1, -2147483648));
        atlas.put("/module_home/cash_box", RouteMeta.build(RouteType.FRAGMENT, CashBoxFragment.class, "/module_home/cash_box", "module_home", null, -1, -2147483648));
        atlas.put("/module_home/path_settlement_history_list", RouteMeta.build(RouteType.ACTIVITY, SettlementHistoryActivity.class, "/module_home/path_settlement_history_list", "module_home", null, -1, -2147483648));
        atlas.put("/module_home/path_auto_batch_settlement", RouteMeta.build(RouteType.ACTIVITY, AutoBatchSettlementHistoryActivity.class, "/module_home/path_auto_batch_settlement", "module_home", null, -1, -2147483648));
    }
}
