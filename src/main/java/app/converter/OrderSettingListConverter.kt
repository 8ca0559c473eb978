package app.converter

import com.fensaren.export_db.entity.OrderSetting

/**
 * Stores a List<OrderSetting> column as JSON through the inherited toJson2.
 */
class OrderSettingListConverter: BaseJsonConverter<List<OrderSetting>>()
