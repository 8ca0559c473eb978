/*
 * Hand-written in place of the route table that ARouter's annotation processor generates for the
 * "module_order" group (no processor runs here, and ARouter can't scan for it): the @Route pages
 * of module_order. CalriLioApplication registers it with ARouter.getInstance().addRouteGroup(...).
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;

import com.fensaren.module_order.OrderRecordActivity;

import java.util.Map;

public class ARouter$$Group$$module_order implements IRouteGroup {
    @Override
    public void loadInto(Map<String, RouteMeta> atlas) {
        atlas.put("/module_order/order_record_activity", RouteMeta.build(RouteType.ACTIVITY, OrderRecordActivity.class, "/module_order/order_record_activity", "module_order", null, -1, -2147483648));
        atlas.put("/module_order/order_detail", RouteMeta.build(RouteType.ACTIVITY, com.fensaren.module_order.orderDetail.TableOrderDetailActivity.class, "/module_order/order_detail", "module_order", null, -1, -2147483648));
        atlas.put("/module_order/common_order", RouteMeta.build(RouteType.ACTIVITY, com.fensaren.module_order.common_order.CommonOrderActivity.class, "/module_order/common_order", "module_order", null, -1, -2147483648));
        atlas.put("/module_order/common_order__fragment", RouteMeta.build(RouteType.FRAGMENT, com.fensaren.module_order.common_order.CommonOrderFragment.class, "/module_order/common_order__fragment", "module_order", null, -1, -2147483648));
    }
}
