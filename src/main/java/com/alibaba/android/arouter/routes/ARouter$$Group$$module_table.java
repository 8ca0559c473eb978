package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;

import com.fensaren.module_table.ui.tableList.TableFragment;

import java.util.Map;

public class ARouter$$Group$$module_table implements IRouteGroup {
    @Override
    public void loadInto(Map<String, RouteMeta> atlas) {
        atlas.put("/module_table/table_page", RouteMeta.build(RouteType.FRAGMENT, TableFragment.class, "/module_table/table_page", "module_table", null, -1, -2147483648));
        atlas.put("/module_table/table_activity", RouteMeta.build(RouteType.ACTIVITY, com.fensaren.module_table.ui.tableList.TableActivity.class, "/module_table/table_activity", "module_table", null, -1, -2147483648));
        atlas.put("/module_table/bar_tab_list_activity", RouteMeta.build(RouteType.ACTIVITY, com.fensaren.module_table.bar_tab.BarTabListActivity.class, "/module_table/bar_tab_list_activity", "module_table", null, -1, -2147483648));
        atlas.put("/module_table/move_table_page", RouteMeta.build(RouteType.ACTIVITY, com.fensaren.module_table.ui.moveTable.MoveTableActivity.class, "/module_table/move_table_page", "module_table", null, -1, -2147483648));
    }
}
