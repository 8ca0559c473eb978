package app.converter

import com.fensaren.export_db.entity.ReceiptSetting

/**
 * Stores a List<ReceiptSetting> column as JSON through the inherited toJsonString.
 */
class ReceiptSettingListConverter: BaseJsonConverter<List<ReceiptSetting>>()
