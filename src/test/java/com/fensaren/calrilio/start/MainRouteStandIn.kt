package com.fensaren.calrilio.start

import android.app.Activity

/**
 * A stand-in for MainActivity at the route /app/main while MainActivity is not in the build
 * (see [StartTestBase.mainScreen]): an empty screen, so that the tests can see login open the
 * route.
 */
class MainRouteStandIn : Activity()
