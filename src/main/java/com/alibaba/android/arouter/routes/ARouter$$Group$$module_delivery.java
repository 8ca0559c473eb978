/*
 * Hand-written in place of the route table that ARouter's annotation processor generates for the
 * "module_delivery" group (no processor runs here, and ARouter can't scan for it): the @Route pages
 * of module_delivery that are in the build. CalriLioApplication registers it with
 * ARouter.getInstance().addRouteGroup(...).
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;

import com.fensaren.module_delivery.login.DeliveryLoginActivity;
import com.fensaren.module_delivery.platform_status.PlatformServiceStatusActivity;
import com.fensaren.module_delivery.stores_status.DeliveryStoresStatusActivity;

import java.util.Map;

public class ARouter$$Group$$module_delivery implements IRouteGroup {
    @Override
    public void loadInto(Map<String, RouteMeta> atlas) {
        atlas.put("/module_delivery/delivery_login", RouteMeta.build(RouteType.ACTIVITY, DeliveryLoginActivity.class, "/module_delivery/delivery_login", "module_delivery", null, -1, -2147483648));
        atlas.put("/module_delivery/delivery_stores_status", RouteMeta.build(RouteType.ACTIVITY, DeliveryStoresStatusActivity.class, "/module_delivery/delivery_stores_status", "module_delivery", null, -1, -2147483648));
        atlas.put("/module_delivery/platform_service_status", RouteMeta.build(RouteType.ACTIVITY, PlatformServiceStatusActivity.class, "/module_delivery/platform_service_status", "module_delivery", null, -1, -2147483648));
        atlas.put("/module_delivery/delivery_order_list", RouteMeta.build(RouteType.FRAGMENT, com.fensaren.module_delivery.order_list.DeliveryOrderListFragment.class, "/module_delivery/delivery_order_list", "module_delivery", null, -1, -2147483648));
        atlas.put("/module_delivery/calrilio_delivery_order_list", RouteMeta.build(RouteType.FRAGMENT, com.fensaren.module_delivery.order_list.CalriLioDeliveryOrderListFragment.class, "/module_delivery/calrilio_delivery_order_list", "module_delivery", null, -1, -2147483648));
        atlas.put("/module_delivery/calrilio_delivery_order_detail", RouteMeta.build(RouteType.ACTIVITY, com.fensaren.module_delivery.order_detail.CalriLioDeliveryOrderDetailActivity.class, "/module_delivery/calrilio_delivery_order_detail", "module_delivery", null, -1, -2147483648));
    }
}
