/*
 * Injects printMode into a PrinterFragment: for each item from TheRouter.parserList, two lookups for print_mode
 * run in order, and every non-null Int result overwrites the field, so the last hit wins.
 */
package com.fensaren.module_printer.printer.printer_setting

import androidx.annotation.Keep
import com.therouter.TheRouter
import com.therouter.router.AutowiredItem
import com.therouter.router.interceptor.AutowiredParser

@Keep
object PrinterFragment__TheRouter__Autowired {
    /**
     * 自动注入入口
     */
    @JvmStatic
    fun autowiredInject(obj: Any) {
        // Objects of any other type are left untouched.
        if (obj is PrinterFragment) {
            for (item in TheRouter.parserList) {
                val injector = item as AutowiredParser
                // Each lookup has its own try, so one failure stops neither the second lookup nor
                // the next item.
                try {
                    val value = injector.parse<Any?>("kotlin.Int", obj, AutowiredItem("kotlin.Int", "", 0, "", "com.fensaren.module_printer.printer.printer_setting.PrinterFragment", "print_mode", false, "")) as Int?
                    if (value != null) {
                        obj.printMode = value
                    }
                } catch (e: Exception) {
                    // Failures are otherwise swallowed; stack traces print only when TheRouter.isDebug is
                    // true.
                    if (TheRouter.isDebug) {
                        e.printStackTrace()
                    }
                }
                try {
                    // This descriptor also names print_mode in its second argument; a non-null
                    // result replaces the first lookup's value.
                    val value = injector.parse<Any?>("kotlin.Int", obj, AutowiredItem("kotlin.Int", "print_mode", 0, "", "com.fensaren.module_printer.printer.printer_setting.PrinterFragment", "print_mode", false, "No desc.")) as Int?
                    if (value != null) {
                        obj.printMode = value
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
    val TAG: String = "Created by jdoe, and KSP Version is 1.3.0."

    @JvmStatic
    val THEROUTER_APT_VERSION: String = "1.3.0"
}
