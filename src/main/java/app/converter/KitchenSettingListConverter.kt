package app.converter

import com.fensaren.export_db.entity.KitchenSetting

/**
 * Stores a List<KitchenSetting> column as JSON through the inherited toJsonString.
 */
class KitchenSettingListConverter: BaseJsonConverter<List<KitchenSetting>>()
