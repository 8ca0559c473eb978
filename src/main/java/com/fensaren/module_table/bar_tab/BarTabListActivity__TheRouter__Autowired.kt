/*
 * Fills orderTypeSetting on a BarTabListActivity: for every AutowiredParser returned by TheRouter.parserList, two lookups
 * keyed by the OrderTypeSettingModel class name run, and each non-null result is assigned, so the
 * last non-null result wins.
 */
package com.fensaren.module_table.bar_tab

import androidx.annotation.Keep
import com.fensaren.data.shop.model.OrderTypeSettingModel
import com.therouter.TheRouter
import com.therouter.router.AutowiredItem
import com.therouter.router.interceptor.AutowiredParser

@Keep
public object BarTabListActivity__TheRouter__Autowired {
  @JvmStatic
  public val TAG: String = "Created by jdoe, and KSP Version is 1.3.0."

  @JvmStatic
  public val THEROUTER_APT_VERSION: String = "1.3.0"

  @JvmStatic
  public fun autowiredInject(obj: Any) {
    // Objects of any other type are ignored without error.
    if (obj is BarTabListActivity) {
      val factories = TheRouter.parserList
      for (autowired: AutowiredParser in factories) {
        try {
          val value = autowired.parse<Any?>(
            "com.fensaren.data.shop.model.OrderTypeSettingModel",
            obj,
            AutowiredItem("com.fensaren.data.shop.model.OrderTypeSettingModel", "", 0, "",
            "com.fensaren.module_table.bar_tab.BarTabListActivity", "orderTypeSetting", false,
            ""),
          ) as OrderTypeSettingModel?
          if (value != null) {
            // A null result leaves any existing value in place.
            obj.orderTypeSetting = value
          }
        }
        catch(e: Exception) {
          // Catching each lookup separately lets the remaining lookups run after one throws; the
          // trace prints only when TheRouter.isDebug is true.
          if (TheRouter.isDebug) e.printStackTrace()
        }
        try {
          // This lookup differs from the first only in the second and last AutowiredItem arguments.
          val value = autowired.parse<Any?>(
            "com.fensaren.data.shop.model.OrderTypeSettingModel",
            obj,
            AutowiredItem("com.fensaren.data.shop.model.OrderTypeSettingModel", "orderTypeSetting", 0, "",
            "com.fensaren.module_table.bar_tab.BarTabListActivity", "orderTypeSetting", false,
            "No desc."),
          ) as OrderTypeSettingModel?
          if (value != null) {
            obj.orderTypeSetting = value
          }
        }
        catch(e: Exception) {
          if (TheRouter.isDebug) e.printStackTrace()
        }
      }
    }
  }
}
