/*
 * Hand-written in place of the route table that ARouter's annotation processor generates for the
 * "module_crm" group (no processor runs here, and ARouter can't scan for it): the @Route pages of
 * module_crm. CalriLioApplication registers it with ARouter.getInstance().addRouteGroup(...).
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;

import com.fensaren.module_crm.nfc.NfcScanActivity;

import java.util.Map;

public class ARouter$$Group$$module_crm implements IRouteGroup {
    @Override
    public void loadInto(Map<String, RouteMeta> atlas) {
        atlas.put("/module_crm/nfc_scan_page", RouteMeta.build(RouteType.ACTIVITY, NfcScanActivity.class, "/module_crm/nfc_scan_page", "module_crm", null, -1, -2147483648));
    }
}
