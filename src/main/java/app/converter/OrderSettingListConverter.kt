package app.converter

import com.fensaren.export_db.entity.OrderSetting

/**
 * Stores a List<OrderSetting> column as JSON through the inherited toJsonString.
 */
class OrderSettingListConverter: BaseJsonConverter<List<OrderSetting>>()
