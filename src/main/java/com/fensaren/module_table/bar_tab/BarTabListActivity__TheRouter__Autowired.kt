/*
 * Fills orderTypeSetting on a BarTabListActivity: for every a_2 returned by h.g(), two lookups
 * keyed by the OrderTypeSettingModel class name run, and each non-null result is assigned, so the
 * last non-null result wins.
 */
package com.fensaren.module_table.bar_tab

import androidx.annotation.Keep
import com.fensaren.data.shop.model.OrderTypeSettingModel
import kf.h
import of.b_2
import rf.a_2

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
      val factories = h.g()
      for (autowired: a_2 in factories) {
        try {
          val value = autowired.a(
            "com.fensaren.data.shop.model.OrderTypeSettingModel",
            obj,
            b_2("com.fensaren.data.shop.model.OrderTypeSettingModel", "", 0, "",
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
          // trace prints only when h.l() is true.
          if (h.l()) e.printStackTrace()
        }
        try {
          // This lookup differs from the first only in the second and last b_2 arguments.
          val value = autowired.a(
            "com.fensaren.data.shop.model.OrderTypeSettingModel",
            obj,
            b_2("com.fensaren.data.shop.model.OrderTypeSettingModel", "orderTypeSetting", 0, "",
            "com.fensaren.module_table.bar_tab.BarTabListActivity", "orderTypeSetting", false,
            "No desc."),
          ) as OrderTypeSettingModel?
          if (value != null) {
            obj.orderTypeSetting = value
          }
        }
        catch(e: Exception) {
          if (h.l()) e.printStackTrace()
        }
      }
    }
  }
}
