/*
 * A function that ignores its argument and always returns null.
 */
package com.fensaren.module_home.change_schedule.ui

class NullShiftItemKey : (Any?) -> Any? {

    override fun invoke(item: Any?): Any? {
        return null
    }
}
