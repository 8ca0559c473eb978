/*
 * Hand-written in place of the route table that ARouter's annotation processor generates for the
 * "module_order_list" group (no processor runs here, and ARouter can't scan for it): the @Route
 * pages of module_order_list, the order lists that app.order.navigation.OrderListNavigator opens.
 * The in-store history, its detail and the unpaid list come with their classes, once they compile.
 * CalriLioApplication registers it with ARouter.getInstance().addRouteGroup(...).
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;

import com.fensaren.module_order_list.history.OnlineHistoryFragment;
import com.fensaren.module_order_list.history.ThirdPartyHistoryFragment;

import java.util.Map;

public class ARouter$$Group$$module_order_list implements IRouteGroup {
    @Override
    public void loadInto(Map<String, RouteMeta> atlas) {
        atlas.put("/module_order_list/online_order_history", RouteMeta.build(RouteType.FRAGMENT, OnlineHistoryFragment.class, "/module_order_list/online_order_history", "module_order_list", null, -1, -2147483648));
        atlas.put("/module_order_list/third_party_order_history", RouteMeta.build(RouteType.FRAGMENT, ThirdPartyHistoryFragment.class, "/module_order_list/third_party_order_history", "module_order_list", null, -1, -2147483648));
        atlas.put("/module_order_list/in_store_order_history", RouteMeta.build(RouteType.FRAGMENT, com.fensaren.module_order_list.history.InStoreHistoryFragment.class, "/module_order_list/in_store_order_history", "module_order_list", null, -1, -2147483648));
        atlas.put("/module_order_list/path_order_detail", RouteMeta.build(RouteType.ACTIVITY, com.fensaren.module_order_list.history.ui.InStoreHistoryDetailActivity.class, "/module_order_list/path_order_detail", "module_order_list", null, -1, -2147483648));
        atlas.put("/module_order_list/order_unpaid", RouteMeta.build(RouteType.FRAGMENT, com.fensaren.module_order_list.unpaid.UnpaidListFragment.class, "/module_order_list/order_unpaid", "module_order_list", null, -1, -2147483648));
    }
}
