/*
 * Fills the params field of a CommonOrderActivity by asking each service returned by TheRouter.parserList for an
 * EmptyPlaceOrderParamsModel, described by a AutowiredItem carrying the field's type, a key and the owning
 * class. Each service is asked twice, first with an empty key and then with the key "params".
 * Every non-null answer overwrites the field, so the last non-null result across all services
 * wins. Exceptions from a lookup are swallowed and printed only when TheRouter.isDebug is true.
 */
package com.fensaren.module_order.common_order

import androidx.annotation.Keep
import com.fensaren.data.table.model.EmptyPlaceOrderParamsModel
import com.therouter.TheRouter
import com.therouter.router.AutowiredItem

@Keep
object CommonOrderActivity__TheRouter__Autowired {
    @JvmStatic
    fun autowiredInject(obj: Any) {
        // Any object that is not a CommonOrderActivity is left untouched.
        if (obj is CommonOrderActivity) {
            val services = TheRouter.parserList
            for (service in services) {
                try {
                    val params0 = service.parse<Any?>("com.fensaren.data.table.model.EmptyPlaceOrderParamsModel", obj,
                        AutowiredItem("com.fensaren.data.table.model.EmptyPlaceOrderParamsModel", "", 0, "", "com.fensaren.module_order.common_order.CommonOrderActivity", "params", false, "")
                    ) as EmptyPlaceOrderParamsModel?
                    if (params0 != null) {
                        obj.params = params0
                    }
                } catch (e: Exception) {
                    if (TheRouter.isDebug) {
                        e.printStackTrace()
                    }
                }
                // This runs after the empty-key lookup, so a non-null value here replaces the one
                // set above.
                try {
                    val params0 = service.parse<Any?>("com.fensaren.data.table.model.EmptyPlaceOrderParamsModel", obj,
                        AutowiredItem("com.fensaren.data.table.model.EmptyPlaceOrderParamsModel", "params", 0, "", "com.fensaren.module_order.common_order.CommonOrderActivity", "params", false, "No desc.")
                    ) as EmptyPlaceOrderParamsModel?
                    if (params0 != null) {
                        obj.params = params0
                    }
                } catch (e: Exception) {
                    if (TheRouter.isDebug) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }
    @JvmStatic
    val TAG = "Created by jdoe, and KSP Version is 1.3.0."
    @JvmStatic
    val THEROUTER_APT_VERSION = "1.3.0"
}
