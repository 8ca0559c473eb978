/*
 * Hand-written in place of the route table that ARouter's annotation processor generates for the
 * "module_checkout" group (no processor runs here, and ARouter can't scan for it): the @Route pages
 * of module_checkout. CalriLioApplication registers it with ARouter.getInstance().addRouteGroup(...).
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;

import com.fensaren.module_checkout.online_pay.OnlinePayActivity;

import java.util.Map;

public class ARouter$$Group$$module_checkout implements IRouteGroup {
    @Override
    public void loadInto(Map<String, RouteMeta> atlas) {
        atlas.put("/module_checkout/checkout_page", RouteMeta.build(RouteType.ACTIVITY, com.fensaren.module_checkout.BillActivity.class, "/module_checkout/checkout_page", "module_checkout", null, -1, -2147483648));
        atlas.put("/module_checkout/online_pay", RouteMeta.build(RouteType.ACTIVITY, OnlinePayActivity.class, "/module_checkout/online_pay", "module_checkout", null, -1, -2147483648));
        atlas.put("/module_checkout/common_scan_page", RouteMeta.build(RouteType.ACTIVITY, com.fensaren.module_checkout.rennofen.scan.ScanActivity.class, "/module_checkout/common_scan_page", "module_checkout", null, -1, -2147483648));
        atlas.put("/module_checkout/scan_page", RouteMeta.build(RouteType.ACTIVITY, com.fensaren.module_checkout.online_pay.scan.ScanActivity.class, "/module_checkout/scan_page", "module_checkout", null, -1, -2147483648));
    }
}
