/*
 * Hand-written in place of the route table that ARouter's annotation processor generates for the
 * "app" group (no processor runs here, and ARouter can't scan for it): the main screen that login
 * leads to. CalriLioApplication registers it with ARouter.getInstance().addRouteGroup(...).
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;

import com.fensaren.calrilio.main.ui.MainActivity;

import java.util.Map;

public class ARouter$$Group$$app implements IRouteGroup {
    @Override
    public void loadInto(Map<String, RouteMeta> atlas) {
        atlas.put("/app/main", RouteMeta.build(RouteType.ACTIVITY, MainActivity.class, "/app/main", "app", null, -1, -2147483648));
    }
}
