/*
 * Hand-written in place of the route table that ARouter's annotation processor generates for the
 * "module_printer" group (no processor runs here, and ARouter can't scan for it): the @Route pages of
 * module_printer. CalriLioApplication registers it with ARouter.getInstance().addRouteGroup(...).
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;

import com.fensaren.module_printer.printer.printer_setting.PrinterFragment;
import com.fensaren.module_printer.printer.printer_setting.ui.tag_printer.activity.AddDalneLorActivity;

import java.util.Map;

public class ARouter$$Group$$module_printer implements IRouteGroup {
    @Override
    public void loadInto(Map<String, RouteMeta> atlas) {
        atlas.put("/module_printer/printer_page", RouteMeta.build(RouteType.FRAGMENT, PrinterFragment.class, "/module_printer/printer_page", "module_printer", null, -1, -2147483648));
        atlas.put("/module_printer/add_tag_printer", RouteMeta.build(RouteType.ACTIVITY, AddDalneLorActivity.class, "/module_printer/add_tag_printer", "module_printer", null, -1, -2147483648));
        atlas.put("/module_printer/setting_detail", RouteMeta.build(RouteType.ACTIVITY, com.fensaren.module_printer.printer.printer_setting.detail.PrinterSettingDetailActivity.class, "/module_printer/setting_detail", "module_printer", null, -1, -2147483648));
    }
}
