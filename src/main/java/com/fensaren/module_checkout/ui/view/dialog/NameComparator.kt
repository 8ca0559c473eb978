/*
 * Orders strings by natural, case-sensitive String ordering via compareValues.
 */
package com.fensaren.module_checkout.ui.view.dialog

import java.util.Comparator

class NameComparator : Comparator<String> {
  override fun compare(o1: String, o2: String): Int {
    return compareValues(o1, o2)
  }
}
