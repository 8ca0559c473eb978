package com.fensaren.module_common.cache

import android.text.TextUtils
import com.blankj.utilcode.util.GsonUtils
import kotlinx.coroutines.flow.FlowCollector

// Parses each cached JSON string into T, falling back to the default value when it is empty.
class ModelFlowCollector<T>(private val collector: FlowCollector<T>, private val defaultValue: T, private val type: Class<out T>) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // The value must be a String or the cast throws ClassCastException. An empty string yields
        // defaultValue.
        val data:T = if(!TextUtils.isEmpty(value as String?)) {
            GsonUtils.fromJson(value, type)
        }else
            defaultValue

        collector.emit(data)
    }
}
