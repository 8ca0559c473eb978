/*
 * Describes a combined-click modifier to the Compose inspector. The class is itself a function
 * from InspectorInfo to Unit, so it can be passed wherever an inspector-info lambda is expected.
 * Calling it writes a fixed name and then each constructor value as a named property.
 */
package com.fensaren.module_common.ext

import androidx.compose.ui.platform.InspectorInfo
import androidx.compose.ui.semantics.Role

/**提供调试系统 函数的详细信息 用来辨识函数
*/

class CombinedClickableInspectorInfo(
    private val enabled: Boolean,
    private val onClickLabel: String?,
    private val role: Role?,
    private val onClick: (() -> Unit)?,
    private val onDoubleClick: (() -> Unit)?,
    private val onLongClick: (() -> Unit)?,
    private val onLongClickLabel: String?
) : Function1<InspectorInfo, Unit> {
    override fun invoke(inspectorInfo: InspectorInfo) {
        inspectorInfo.name = "combinedClickable"
        //可以配置任意key-value 显示在调试面板 方便自己理解
        inspectorInfo.properties["enabled"] = enabled
        inspectorInfo.properties["onClickLabel"] = onClickLabel
        inspectorInfo.properties["role"] = role
        // Callbacks are stored as the function objects themselves, and absent ones are recorded as
        // null.
        inspectorInfo.properties["onClick"] = onClick
        inspectorInfo.properties["onDoubleClick"] = onDoubleClick
        inspectorInfo.properties["onLongClick"] = onLongClick
        inspectorInfo.properties["onLongClickLabel"] = onLongClickLabel
    }
}
