/*
 * Key function that ignores its item and always returns null.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

/**
 * 将给定项目的身份映射到项目的基于内容的类型.
 */
object DevicesWidgetDefaultKey : (Any?) -> Any? {

    override fun invoke(item: Any?): Any? {
        return null
    }
}
