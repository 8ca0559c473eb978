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
    }
}
