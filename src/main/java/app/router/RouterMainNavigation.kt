/*
 * Opens the main page at "/app/main" in one of two ways. The simple way uses clear-top. toMain
 * instead chooses task flags from the cached auto batch settlement setting and passes the scheme
 * URI and page name as extras.
 */
package app.router

import android.app.Activity
import android.content.Intent

import app.print2.DataCacheUtil

import ext.orFalse

object RouterMainNavigation {

    fun navigateToMain() = Router.navigateTo("/app/main")

    /**
     * The cached setting is read before the postcard is built. A null schemeUri or pageName is
     * still passed as an extra. Passing an activity alone does not close it, because isFinish must
     * also be true.
     */
    suspend fun toMain(activity: Activity? = null, schemeUri: String? = null, pageName: String? = null, isFinish: Boolean = false) {
        val autoBatchSettlementSetting = DataCacheUtil.getAutoBatchSettlementSetting()
        val autoBatchSettlementSettingEnabled = autoBatchSettlementSetting?.enable.orFalse()
        // Without auto batch settlement the main page starts in a fresh task
        Router.buildPostcard("/app/main")
            .addFlags(if (!autoBatchSettlementSettingEnabled) Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK else 0)
            .withString("scheme_uri", schemeUri)
            .withString("page_name", pageName)
            .navigation(activity, FinishOnArrivalCallback(activity, isFinish))
    }

}
