/*
 * Copies route arguments into an EndShiftActivity's fields by querying every injector returned by
 * TheRouter.parserList for each value. Each field is tried twice, first with an empty string as AutowiredItem's second
 * argument and then with its route name. Any non-null result is cast and assigned, so a later hit
 * overwrites an earlier one, and the last injector to answer wins. Each attempt has its own try
 * block, so a failed lookup or cast leaves that field at its prior value while the remaining
 * fields are still filled.
 */
package com.fensaren.module_home.change_schedule

import androidx.annotation.Keep
import com.therouter.TheRouter
import com.therouter.router.AutowiredItem

@Keep
object EndShiftActivity__TheRouter__Autowired {
    /**
     * Fixed text constants exposed as static fields; autowiredInject never reads them.
     */
    @JvmStatic
    val TAG: String = "Created by routerauthor, and KSP Version is 1.3.0."

    @JvmStatic
    val THEROUTER_APT_VERSION: String = "1.3.0"

    @JvmStatic
    fun autowiredInject(obj: Any) {
        // Objects of any other type are ignored and left untouched.
        if (obj is EndShiftActivity) {
            for (injector in TheRouter.parserList) {
                try {
                    // The two isEnd attempts differ only in AutowiredItem's second argument and last
                    // argument; this one passes empty strings for both.
                    injector.parse<Any?>("kotlin.Boolean", obj, AutowiredItem("kotlin.Boolean", "", 0, "", "com.fensaren.module_home.change_schedule.EndShiftActivity", "isEnd", false, ""))?.let {
                        // If the injector returns a non-Boolean, the cast throws and the catch
                        // below absorbs it, keeping the field's prior value.
                        obj.isEnd = it as Boolean
                    }
                } catch (e: Exception) {
                    // Stack traces print only when TheRouter.isDebug returns true; otherwise the exception is
                    // dropped.
                    if (TheRouter.isDebug) {
                        e.printStackTrace()
                    }
                }

                try {
                    // Runs after the empty-string attempt, so a non-null value found under "isEnd"
                    // replaces whatever that attempt set.
                    injector.parse<Any?>("kotlin.Boolean", obj, AutowiredItem("kotlin.Boolean", "isEnd", 0, "", "com.fensaren.module_home.change_schedule.EndShiftActivity", "isEnd", false, "No desc."))?.let {
                        obj.isEnd = it as Boolean
                    }
                } catch (e: Exception) {
                    if (TheRouter.isDebug) {
                        e.printStackTrace()
                    }
                }

                try {
                    injector.parse<Any?>("kotlin.Long", obj, AutowiredItem("kotlin.Long", "", 0, "", "com.fensaren.module_home.change_schedule.EndShiftActivity", "ccTipsPayOut", false, ""))?.let {
                        // A null result skips the assignment, so the 0 default stays.
                        obj.ccTipsPayOut = it as Long
                    }
                } catch (e: Exception) {
                    if (TheRouter.isDebug) {
                        e.printStackTrace()
                    }
                }

                try {
                    injector.parse<Any?>("kotlin.Long", obj, AutowiredItem("kotlin.Long", "ccTipsPayOut", 0, "", "com.fensaren.module_home.change_schedule.EndShiftActivity", "ccTipsPayOut", false, "No desc."))?.let {
                        obj.ccTipsPayOut = it as Long
                    }
                } catch (e: Exception) {
                    if (TheRouter.isDebug) {
                        e.printStackTrace()
                    }
                }

                // String fields follow a different order: all three empty-string attempts come
                // first, then the three keyed attempts below.
                try {
                    injector.parse<Any?>("kotlin.String", obj, AutowiredItem("kotlin.String", "", 0, "", "com.fensaren.module_home.change_schedule.EndShiftActivity", "cashCountConfigStr", false, ""))?.let {
                        obj.cashCountConfigStr = it as String
                    }
                } catch (e: Exception) {
                    if (TheRouter.isDebug) {
                        e.printStackTrace()
                    }
                }

                try {
                    injector.parse<Any?>("kotlin.String", obj, AutowiredItem("kotlin.String", "", 0, "", "com.fensaren.module_home.change_schedule.EndShiftActivity", "roleStr", false, ""))?.let {
                        obj.roleStr = it as String
                    }
                } catch (e: Exception) {
                    if (TheRouter.isDebug) {
                        e.printStackTrace()
                    }
                }

                try {
                    injector.parse<Any?>("kotlin.String", obj, AutowiredItem("kotlin.String", "", 0, "", "com.fensaren.module_home.change_schedule.EndShiftActivity", "shiftInfoStr", false, ""))?.let {
                        obj.shiftInfoStr = it as String
                    }
                } catch (e: Exception) {
                    if (TheRouter.isDebug) {
                        e.printStackTrace()
                    }
                }

                try {
                    // The route name cashCountConfig differs from the field name
                    // cashCountConfigStr; the call passes both, and the result goes into the
                    // field.
                    injector.parse<Any?>("kotlin.String", obj, AutowiredItem("kotlin.String", "cashCountConfig", 0, "", "com.fensaren.module_home.change_schedule.EndShiftActivity", "cashCountConfigStr", false, "No desc."))?.let {
                        obj.cashCountConfigStr = it as String
                    }
                } catch (e: Exception) {
                    if (TheRouter.isDebug) {
                        e.printStackTrace()
                    }
                }

                try {
                    injector.parse<Any?>("kotlin.String", obj, AutowiredItem("kotlin.String", "role", 0, "", "com.fensaren.module_home.change_schedule.EndShiftActivity", "roleStr", false, "No desc."))?.let {
                        obj.roleStr = it as String
                    }
                } catch (e: Exception) {
                    if (TheRouter.isDebug) {
                        e.printStackTrace()
                    }
                }

                try {
                    // This is the last assignment in the loop body; with the next injector every
                    // field is queried again and may be overwritten.
                    injector.parse<Any?>("kotlin.String", obj, AutowiredItem("kotlin.String", "shiftInfo", 0, "", "com.fensaren.module_home.change_schedule.EndShiftActivity", "shiftInfoStr", false, "No desc."))?.let {
                        obj.shiftInfoStr = it as String
                    }
                } catch (e: Exception) {
                    if (TheRouter.isDebug) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }
}
