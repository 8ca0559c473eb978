package app.navigation

import androidx.fragment.app.Fragment
import app.router.Router
import com.blankj.utilcode.util.GsonUtils
import com.fensaren.data.cds.model.CDSModel
import com.fensaren.calrilio.main.store_manage.fragment.WebPageFragment

/**
 * Routes must match the registered paths exactly. Each as-cast throws if a route is missing or
 * resolves to another type.
 */
object ModuleNavigator {

    /** 获取语言设置模块的Fragment */
    fun getLanguageSettingFragment() = Router.helper.build("/module_app/language_setting").navigation() as Fragment

    /** 添加支付终端页面 */
    fun createAddPaymentTerminalPage() = Router.helper.get("/module_app/add_payment_terminal")

    // region CDS
    /** 获取customer display fragment */
    fun getCdsFragment() = Router.helper.get("/module_app/cds") as Fragment

    /** 打开 CDS 的 detail 界面 */
    fun openCdsDetail(type: Int, cdsModel: CDSModel) {
        // The detail screen must read these same two keys. The model is passed as the String from
        // GsonUtils.toJson, not as an object.
        Router.helper.build("/module_app/cds/detail")
            .withInt("cds_setting_type", type)
            .withString("cds_setting_model", GsonUtils.toJson(cdsModel))
            .navigation()
    }
    // endregion CDS

    /** 获取 CallerId fragment */
    fun getCallerIdFragment() = Router.helper.get("/module_app/caller_id") as Fragment

    /** 电子秤 */
    fun getElectronicScaleFragment() = Router.helper.get("/module_app/electronic_scale") as Fragment

    /** 终端支付 */
    fun getPaymentTerminalFragment() = Router.helper.get("/module_app/payment_terminal") as Fragment

    /** 打开网页版POS */
    fun getRenbeTorFragment() = Router.helper.build("/module_app/web_pos").navigation() as WebPageFragment

}
