/*
 * Hand-written in place of the route table that ARouter's annotation processor generates for the
 * "module_app" group (no processor runs here, and ARouter can't scan for it): the app's settings
 * pages that the web page's names open through app.navigation.ModuleNavigator. The electronic
 * scale fragment carries no @Route; its path is the one ModuleNavigator asks for. The caller ID (/module_app/caller_id), add-terminal
 * (/module_app/add_payment_terminal) and customer display (/module_app/cds) routes come with those
 * classes, once they compile.
 * CalriLioApplication registers it with ARouter.getInstance().addRouteGroup(...).
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;

import com.fensaren.calrilio.main.electronic_scale.ElectronicScaleSettingFragment;
import com.fensaren.calrilio.main.store_manage.fragment.LanguageSettingFragment;

import java.util.Map;

public class ARouter$$Group$$module_app implements IRouteGroup {
    @Override
    public void loadInto(Map<String, RouteMeta> atlas) {
        atlas.put("/module_app/language_setting", RouteMeta.build(RouteType.FRAGMENT, LanguageSettingFragment.class, "/module_app/language_setting", "module_app", null, -1, -2147483648));
        atlas.put("/module_app/electronic_scale", RouteMeta.build(RouteType.FRAGMENT, ElectronicScaleSettingFragment.class, "/module_app/electronic_scale", "module_app", null, -1, -2147483648));
        atlas.put("/module_app/payment_terminal", RouteMeta.build(RouteType.FRAGMENT, com.fensaren.calrilio.main.store_manage.fragment.PaymentTerminalFragment.class, "/module_app/payment_terminal", "module_app", null, -1, -2147483648));
        atlas.put("/module_app/web_pos", RouteMeta.build(RouteType.FRAGMENT, com.fensaren.calrilio.main.store_manage.fragment.WebPageFragment.class, "/module_app/web_pos", "module_app", null, -1, -2147483648));
        atlas.put("/module_app/cds/detail", RouteMeta.build(RouteType.ACTIVITY, com.fensaren.calrilio.main.cds.CDSSettingDetailActivity.class, "/module_app/cds/detail", "module_app", null, -1, -2147483648));
        atlas.put("/module_app/cds", RouteMeta.build(RouteType.FRAGMENT, com.fensaren.calrilio.main.cds.CDSFragment.class, "/module_app/cds", "module_app", null, -1, -2147483648));
        atlas.put("/module_app/caller_id", RouteMeta.build(RouteType.FRAGMENT, com.fensaren.calrilio.main.callerid.CallerIDSettingFragment.class, "/module_app/caller_id", "module_app", null, -1, -2147483648));
        atlas.put("/module_app/add_payment_terminal", RouteMeta.build(RouteType.ACTIVITY, com.fensaren.calrilio.main.activity.AddPaymentTerminalActivity.class, "/module_app/add_payment_terminal", "module_app", null, -1, -2147483648));
    }
}
