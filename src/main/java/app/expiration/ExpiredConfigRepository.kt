/*
 * Converts the "expiration_reminder" entry of the app config map into ExpiredConfigModel objects,
 * reading the config again on every call.
 */
package app.expiration

import config.ConfigStore
import com.blankj.utilcode.util.GsonUtils
import com.fensaren.module_common.model.ExpiredConfigModel

/**
 * 过期提醒配置仓库。
 *
 * 从配置中读取过期提醒配置列表。
 */
object ExpiredConfigRepository {

    /**
     * 获取过期提醒配置列表。
     */
    fun getExpiredConfigs(): List<ExpiredConfigModel> {
        val list = mutableListOf<ExpiredConfigModel>()
        try {
            // A missing key gives null, which fails the ArrayList check and leaves the list empty.
            val configs = ConfigStore.AppConfigHolder.getConfigMap().get("expiration_reminder")
            if (configs is ArrayList<*>) {
                for (item in configs) {
                    // Each entry goes through JSON and back to map its generic values onto the
                    // model.
                    val json = GsonUtils.toJson(item)
                    val model = GsonUtils.fromJson(json, ExpiredConfigModel::class.java)
                    list.add(model)
                }
            }
        } catch (e: Exception) {
            // A failure stops the loop, but models added before it are still returned.
            e.printStackTrace()
        }
        return list
    }

    /**
     * 获取指定位置的配置。
     *
     * @param index 配置位置
     * @return 配置或 null
     */
    fun getExpiredConfigAt(index: Int): ExpiredConfigModel? {
        val configs = getExpiredConfigs()
        // Any out-of-range index, negative included, returns null.
        return if (index in configs.indices) configs[index] else null
    }
}
