/*
 * Hand-written in place of the route table that ARouter's annotation processor generates for the
 * "module_home" group (no processor runs here, and ARouter can't scan for it): the @Route pages of
 * module_home. CalriLioApplication registers it with ARouter.getInstance().addRouteGroup(...).
 * Attendance, settlement history, inventory and staff pages. The attendance list fragment's
 * (/module_home/path_attendance_list_fragment) and the cash box's (/module_home/cash_box) routes
 * come back with those fragments, once they compile.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;

import com.fensaren.module_home.attendance.AttendanceActivity;
import com.fensaren.module_home.attendance.AttendanceListActivity;
import com.fensaren.module_home.change_schedule.AutoBatchSettlementHistoryActivity;
import com.fensaren.module_home.change_schedule.SettlementHistoryActivity;
import com.fensaren.module_home.inventory.InventoryFragment;
import com.fensaren.module_home.staff_manage.StaffManageFragment;

import java.util.Map;

public class ARouter$$Group$$module_home implements IRouteGroup {
    @Override
    public void loadInto(Map<String, RouteMeta> atlas) {
        atlas.put("/module_home/path_attendance", RouteMeta.build(RouteType.ACTIVITY, AttendanceActivity.class, "/module_home/path_attendance", "module_home", null, -1, -2147483648));
        atlas.put("/module_home/path_attendance_list", RouteMeta.build(RouteType.ACTIVITY, AttendanceListActivity.class, "/module_home/path_attendance_list", "module_home", null, -1, -2147483648));
        atlas.put("/module_home/path_settlement_history_list", RouteMeta.build(RouteType.ACTIVITY, SettlementHistoryActivity.class, "/module_home/path_settlement_history_list", "module_home", null, -1, -2147483648));
        atlas.put("/module_home/path_auto_batch_settlement", RouteMeta.build(RouteType.ACTIVITY, AutoBatchSettlementHistoryActivity.class, "/module_home/path_auto_batch_settlement", "module_home", null, -1, -2147483648));
        atlas.put("/module_home/inventory", RouteMeta.build(RouteType.FRAGMENT, InventoryFragment.class, "/module_home/inventory", "module_home", null, -1, -2147483648));
        atlas.put("/module_home/staff_manage", RouteMeta.build(RouteType.FRAGMENT, StaffManageFragment.class, "/module_home/staff_manage", "module_home", null, -1, -2147483648));
        atlas.put("/module_home/cash_box", RouteMeta.build(RouteType.FRAGMENT, com.fensaren.module_home.cash_box.CashBoxFragment.class, "/module_home/cash_box", "module_home", null, -1, -2147483648));
        atlas.put("/module_home/path_attendance_list_fragment", RouteMeta.build(RouteType.FRAGMENT, com.fensaren.module_home.attendance.AttendanceListFragment.class, "/module_home/path_attendance_list_fragment", "module_home", null, -1, -2147483648));
        atlas.put("/module_home/change_schedule", RouteMeta.build(RouteType.FRAGMENT, com.fensaren.module_home.change_schedule.ShiftHistoryFragment.class, "/module_home/change_schedule", "module_home", null, -1, -2147483648));
        atlas.put("/module_home/new_home_page", RouteMeta.build(RouteType.FRAGMENT, com.fensaren.module_home.new_ui.NewHomeFragment.class, "/module_home/new_home_page", "module_home", null, -1, -2147483648));
        atlas.put("/module_home/daily_settlement", RouteMeta.build(RouteType.ACTIVITY, com.fensaren.module_home.change_schedule.DailySettlementActivity.class, "/module_home/daily_settlement", "module_home", null, -1, -2147483648));
        atlas.put("/module_home/shift_detail", RouteMeta.build(RouteType.ACTIVITY, com.fensaren.module_home.change_schedule.ShiftDetailActivity.class, "/module_home/shift_detail", "module_home", null, -1, -2147483648));
    }
}
