/*
 * Holds scale state for the whole process as StateFlows: the latest reading, the connection flag,
 * the scale entity, the unit conversion rules and two switches that control conversion.
 * ScaleConnector writes readings and connection changes here. formatWeightForDisplay reads the
 * switches and rules each time it is called.
 */
package app.scale

import com.example.scaler.AclasScaler
import com.fensaren.data.inventory.model.UnitConversionModel
import com.fensaren.export_db.entity.ElectronicScaleEntity
import kotlinx.coroutines.flow.MutableStateFlow
import java.util.Locale

object ScaleState {
    val weightConversionEnabled = MutableStateFlow(false)

    // 运行时状态
    val ratioConversionEnabled = MutableStateFlow(false)
    val scaleEntity = MutableStateFlow<ElectronicScaleEntity?>(null)
    val weightInfo = MutableStateFlow<AclasScaler.WeightInfoNew?>(null)
    val connectedState = MutableStateFlow(false)
    val unitConversions = MutableStateFlow<List<UnitConversionModel>?>(null)

    // 按单位换算规则格式化重量，未启用时返回 null
    fun formatWeightForDisplay(weightInfo: AclasScaler.WeightInfoNew?, toUnit: String?): String? {
        // Returns null both when there is no reading and when weight conversion is off, so callers
        // cannot tell these two cases apart.
        if (weightInfo == null || !weightConversionEnabled.value) return null
        val unit = weightInfo.unit
        // Rules match case-insensitively on the reading's unit and on toUnit; a null toUnit or a
        // null rule list gives no matches.
        val conversions = unitConversions.value?.filter {
            it.from_unit_name.lowercase(Locale.getDefault()) == unit.lowercase(Locale.getDefault()) &&
                toUnit?.lowercase(Locale.getDefault()) == it.to_unit_name.lowercase(Locale.getDefault())
        } ?: emptyList()
        // Only the first matching rule is used: a net weight of 1.5 with a ratio of 1000 formats
        // 1500.0 to iDecimal places.
        val number = if (conversions.isNotEmpty() && ratioConversionEnabled.value) {
            formatNumber(weightInfo.netWeight * conversions.first().convert_ratio.toDouble(), weightInfo.iDecimal)
        } else {
            // Only this unconverted path shows an overweight reading as 0.
            formatNumber(if (weightInfo.isOverWeight) 0.0 else weightInfo.netWeight, weightInfo.iDecimal)
        }
        return number
    }

    // 数值格式化：按小数位数（超过 2 位按 3 位）
    fun formatNumber(netWeight: Double, iDecimal: Int, zeroPadding: Boolean = false): String {
        // iDecimal values of 0, 1 and 2 are passed through unchanged; any other value, including 5
        // or a negative number, formats with 3 decimals.
        return when (iDecimal) {
            0 -> app.format.MoneyFormatter.formatDouble(netWeight, 0, zeroPadding)
            1 -> app.format.MoneyFormatter.formatDouble(netWeight, 1, zeroPadding)
            2 -> app.format.MoneyFormatter.formatDouble(netWeight, 2, zeroPadding)
            else -> app.format.MoneyFormatter.formatDouble(netWeight, 3, zeroPadding)
        }
    }

    // 显示单位映射：均显示为 Kg
    fun toDisplayUnit(value: String): String = when (value) {
        "kg" -> "Kg"
        else -> "Kg"
    }

    // 清理重量和连接状态
    fun reset() {
        weightInfo.value = null
        connectedState.value = false
    }

    // 更新当前重量
    fun updateWeight(win: AclasScaler.WeightInfoNew?) {
        weightInfo.value = win
    }
}
