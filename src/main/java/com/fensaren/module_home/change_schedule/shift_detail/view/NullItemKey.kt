/*
 * Item function that ignores its argument and returns null for every item.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

import kotlin.jvm.internal.Lambda

internal class NullItemKey : Lambda<Nothing?>(1), Function1<Any, Nothing?> {
    override fun invoke(item: Any): Nothing? {
        return null
    }
}
