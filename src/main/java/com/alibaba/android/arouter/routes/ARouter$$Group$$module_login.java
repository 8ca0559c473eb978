/*
 * Hand-written in place of the route table that ARouter's annotation processor generates for the
 * "module_login" group (no processor runs here, and ARouter can't scan for it): the @Route pages of
 * module_login. CalriLioApplication registers it with ARouter.getInstance().addRouteGroup(...).
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;

import com.fensaren.module_login.token_invalid.TokenInValidActivity;
import com.fensaren.module_login.ui.LoginActivity;

import java.util.Map;

public class ARouter$$Group$$module_login implements IRouteGroup {
    @Override
    public void loadInto(Map<String, RouteMeta> atlas) {
        atlas.put("/module_login/login_page", RouteMeta.build(RouteType.ACTIVITY, LoginActivity.class, "/module_login/login_page", "module_login", null, -1, -2147483648));
        atlas.put("/module_login/token_invalid", RouteMeta.build(RouteType.ACTIVITY, TokenInValidActivity.class, "/module_login/token_invalid", "module_login", null, -1, -2147483648));
    }
}
