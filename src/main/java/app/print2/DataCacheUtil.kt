/*
 * Keeps shop and company settings in one process-wide in-memory cache, fetched through
 * repositories that each caller passes in. Most getters take useCache: when it is true and the
 * slot is filled (a non-empty list or a non-null value), they return the slot; otherwise they call
 * the repository, replace the slot only on success and log failures. The dish display and auto
 * batch settlement settings are also kept as JSON in PreferenceStore. That JSON is read before the
 * dish setting is fetched, and it replaces any fetch for the auto batch setting. The refresh
 * methods are the getters with useCache false, and clearCache empties the in-memory slots so the
 * next calls fetch again.
 */
package app.print2

import android.util.Log
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.Utils
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.bar_tab.model.BarTabSettingModel
import com.fensaren.data.cds.CDSManager
import com.fensaren.data.cds.repository.CDSRepository
import com.fensaren.data.change_schedule.model.AutoBatchSettlementSettingModel
import com.fensaren.data.crm.model.TopUpRuleModel
import com.fensaren.data.crm.repository.CRMRepository
import com.fensaren.data.shop.model.DeliverySettingModel
import com.fensaren.data.shop.model.ShopFullSettingModel
import com.fensaren.data.delivery.calrilio.repository.DeliverySettingRepository
import com.fensaren.data.dish.model.DishSettingModel
import com.fensaren.data.dish.repository.DishRepository
import com.fensaren.data.inventory.model.UnitConversionModel
import com.fensaren.data.inventory.repository.InventoryRepository
import com.fensaren.data.order.repository.CloudPrinterRepository
import com.fensaren.data.table.model.TableFilterGroupListItemModel
import com.fensaren.data.table.repository.TableRepository
import com.fensaren.export_db.entity.ExtraModel
import com.fensaren.module_common.request.base.BaseListModel
import com.fensaren.project_common.net.CommonApiException
import java.util.concurrent.CopyOnWriteArrayList
import preference.PreferenceStore

/**
 * A single instance for the process, so every caller shares the same slots; repositories come in
 * as arguments and are not held here.
 */
object DataCacheUtil {
    /** The object itself, for callers written as DataCacheUtil.instance.x. */
    val instance: DataCacheUtil
        get() = this

    /**
     * A Compose snapshot list that the getters hand out directly, so Compose readers observe the
     * clear and the adds made on each successful refetch.
     */
    private val topUpRules = mutableStateListOf<TopUpRuleModel>()

    /**
     * Null means not loaded; a success that carries null leaves it null, so the next cached call
     * fetches again.
     */
    private var deliverySetting: DeliverySettingModel? = null

    /**
     * Returned inside Result.success as the live list, not a copy.
     */
    private var tableFilterGroups = mutableStateListOf<TableFilterGroupListItemModel>()

    /**
     * Copy-on-write: each clear and addAll copies the backing array, and an iteration started
     * earlier keeps seeing the contents it began with.
     */
    private var extraOptions = CopyOnWriteArrayList<ExtraModel>()

    /**
     * Same handling as extraOptions, filled from getNeedingExtraOptions.
     */
    private var extraNeeding = CopyOnWriteArrayList<ExtraModel>()

    /**
     * Mirrored as JSON under preference_key_dishes_filter_status, so after a restart it can be
     * restored without a request.
     */
    private var dishSetting: DishSettingModel? = null

    /**
     * Holds the auto_print_conditions entry of the cloud printer response.
     */
    private var cloudAutoPrintSettings: List<Map<String, Any>>? = null

    // Public for the callers that assign it directly; its setter has another JVM name so that it
    // does not clash with setAutoBatchSettlementSetting below.
    @set:JvmName("assignAutoBatchSettlementSetting")
    var autoBatchSettlementSetting: AutoBatchSettlementSettingModel? = null

    /**
     * Filled only by cacheShopFullSetting; no getter here fetches it.
     */
    private var barTabSetting: BarTabSettingModel? = null

    private var showCashier: Boolean? = null

    private var activatedMonthlyCardList: Boolean? = null

    /**
     * 获取充值规则
     */
    suspend fun getTopUpRuleList(
        crmRepository: CRMRepository,
        companyId: String,
        useCache: Boolean = true
    ): List<TopUpRuleModel> {
        // As with the other getters, an empty list does not count as cached, so a cold cache
        // fetches.
        if (useCache && topUpRules.isNotEmpty()) {
            return topUpRules
        }
        val result = crmRepository.getTopUpRuleModelList(companyId)
        if (result.isSuccess) {
            val list = result.getOrNull()
            // Cleared only after a successful call, so a failed refetch keeps the previous rules;
            // e.g. fetched statuses enable, disable, enable leave two rules, and a null list
            // leaves it empty.
            topUpRules.clear()
            list?.forEach {
                // 仅保留已启用的充值规则
                if (it.status == "enable")
                    topUpRules.add(it)
            }
        }
        // The list is returned either way, so an empty result can mean either no enabled rules or
        // a failed first fetch.
        if (result.isFailure) {
            Log.w("DEBUG.net_err", "getTopUpRuleList failed!")
        }
        return topUpRules
    }

    /**
     * The same live list as getCachedTopUpRules.
     */
    fun getTopUpRules(): SnapshotStateList<TopUpRuleModel> = topUpRules

    /**
     * Reads without fetching; stays empty until getTopUpRuleList has succeeded with at least one
     * enabled rule.
     */
    fun getCachedTopUpRules(): SnapshotStateList<TopUpRuleModel> {
        return topUpRules
    }


    /**
     * 获取出餐设置
     */
    suspend fun getDeliverySetting(
        deliverySettingRepository: DeliverySettingRepository,
        shopId: String,
        useCache: Boolean = true
    ): DeliverySettingModel? {
        // With useCache false, the repository is always called, even when a setting is held.
        if (useCache && deliverySetting != null) {
            return deliverySetting
        }
        val result = deliverySettingRepository.getDeliverySetting(shopId)
        if (result.isSuccess) {
            // Replaced on any success, even by null.
            deliverySetting = result.getOrNull()
        }
        if (result.isFailure) {
            // A failure keeps the earlier setting, so the caller gets that older value or null.
            Log.w("DEBUG.net_err", "getDeliverySetting failed!")
        }
        return deliverySetting
    }

    /**
     * 获取已缓存的出餐设置
     */
    fun getCachedDeliverySetting(): DeliverySettingModel? {
        return deliverySetting
    }



    /**
     * 获取桌位组列表
     */
    suspend fun getTableGroupList(
        tableRepository: TableRepository,
        shopId: String,
        useCache: Boolean = true
    ): Result<List<TableFilterGroupListItemModel>> {
        if (useCache && tableFilterGroups.isNotEmpty()) {
            return Result.success(tableFilterGroups)
        }
        val result = tableRepository.getTableFilterGroupList(shopId)
        if (result.isSuccess) {
            val list = result.getOrNull()
            // Cleared and refilled only on success; a null list leaves it empty and still gives
            // Result.success with an empty list.
            tableFilterGroups.clear()
            if (list != null) {
                tableFilterGroups.addAll(list)
            }
        }
        // Unlike the top-up and delivery getters, a failure is returned as Result.failure with a
        // new CommonApiException in place of the repository's own exception, while the cache keeps
        // its old contents.
        if (result.isFailure) {
            Log.w("DEBUG.net_err","getTableFilterGroupList failed! or no group here!")
            return Result.failure(CommonApiException())
        }
        return Result.success(tableFilterGroups)
    }

    /**
     * 获取选项列表
     */
    suspend fun getExtraOptionList(
        dishRepository: DishRepository,
        shopId: String,
        useCache: Boolean = true
    ): Result<List<ExtraModel>> {
        if (useCache && extraOptions.isNotEmpty()) {
            return Result.success(extraOptions)
        }
        val result = dishRepository.getExtraOptions(shopId)
        if (result.isSuccess) {
            // getOrThrow cannot throw here because isSuccess was just checked; an empty server
            // list leaves the cache empty, so the next cached call fetches again.
            val list = result.getOrThrow()
            extraOptions.clear()
            extraOptions.addAll(list)
        }
        if (result.isFailure) {
            Log.w("DEBUG.net_err","getExtraOptionList failed! or no extra here!")
            return Result.failure(CommonApiException())
        }
        return Result.success(extraOptions)
    }

    /**
     * 获取要求列表
     */
    suspend fun getExtraNeedingList(
        dishRepository: DishRepository,
        shopId: String,
        useCache: Boolean = true
    ): Result<List<ExtraModel>> {
        // Same flow as getExtraOptionList, over the needing list.
        if (useCache && extraNeeding.isNotEmpty()) {
            return Result.success(extraNeeding)
        }
        val result = dishRepository.getNeedingExtraOptions(shopId)
        if (result.isSuccess) {
            val list = result.getOrThrow()
            extraNeeding.clear()
            extraNeeding.addAll(list)
        }
        if (result.isFailure) {
            Log.w("DEBUG.net_err","getExtraNeedingList failed! or no needing here!")
            return Result.failure(CommonApiException())
        }
        return Result.success(extraNeeding)
    }

    /**
     * 获取成品过滤设置
     */
    suspend fun getDishDisplaySetting(
        dishRepository: DishRepository,
        shopId: String,
        useCache: Boolean = true
    ): DishSettingModel? {
        // With useCache, the in-memory value comes first, then the stored JSON, and the repository
        // only when both give null. For example, after a restart with stored JSON the setting is
        // parsed and no request is made. An empty or unparsable stored string falls through to the
        // fetch.
        if (useCache) {
            if (dishSetting == null) {
                val settings = PreferenceStore.get(
                    Utils.getApp(),
                    "preference_key_dishes_filter_status",
                    ""
                )
                dishSetting = if (!StringUtils.isEmpty(settings)) {
                    try {
                        GsonUtils.fromJson(
                            settings,
                            DishSettingModel::class.java
                        )
                    } catch (_: Exception) {
                        null
                    }
                } else {
                    null
                }
            }
            // Reached when neither memory nor storage held a setting; a successful fetch is
            // written back so that the next cold start reads it from storage.
            if (dishSetting == null) {
                val result = dishRepository.getDishInfo(shopId)
                if (result.isSuccess) {
                    dishSetting = result.getOrNull()
                    PreferenceStore.put(
                        Utils.getApp(),
                        "preference_key_dishes_filter_status",
                        GsonUtils.toJson(dishSetting)
                    )
                }
                if (result.isFailure) {
                    Log.w("DEBUG.net_err","getDishDisplaySetting failed!")
                }
            }
        } else {
            // useCache false always fetches; a failure keeps the previous in-memory value, and the
            // stored JSON is overwritten only on success.
            val result = dishRepository.getDishInfo(shopId)
            if (result.isSuccess) {
                dishSetting = result.getOrNull()
                PreferenceStore.put(
                    Utils.getApp(),
                    "preference_key_dishes_filter_status",
                    GsonUtils.toJson(dishSetting)
                )
            }
            if (result.isFailure) {
                result.exceptionOrNull()?.printStackTrace()
                Log.w("DEBUG.net_err","getDishDisplaySetting failed!")
            }
        }
        return dishSetting
    }

    /**
     * 获取打印自动设置
     */
    suspend fun getCloudAutoPrintSetting(
        cloudPrinterRepository: CloudPrinterRepository,
        shopId: String,
        useCache: Boolean = true
    ): List<Map<String, Any>>? {
        if (useCache && cloudAutoPrintSettings != null) {
            return cloudAutoPrintSettings
        }
        val result = cloudPrinterRepository.getCloudAutoPrintSetting(shopId)
        if (result.isSuccess) {
            val map = result.getOrNull() as Map<String, Any>
            // as? gives null when the key is absent or holds something other than a List; the
            // element types are not checked at runtime.
            cloudAutoPrintSettings = map["auto_print_conditions"] as? List<Map<String, Any>>
        }
        if (result.isFailure) {
            Log.w("DEBUG.net_err", "getCloudAutoPrintSetting failed! or no auto printer here!")
        }
        return cloudAutoPrintSettings
    }

    /**
     * 获取单位换算列表（电子秤用）：先读本地缓存，没有时按公司和门店请求；失败时为 null
     */
    suspend fun loadList(
        inventoryRepository: InventoryRepository,
        shopId: String,
        companyId: String
    ): BaseListModel<UnitConversionModel>? {
        // No slot in this object is used: every call goes to getUnitConversionList, and a failure
        // gives null after a log line.
        val result = inventoryRepository.getUnitConversionList(companyId = companyId, shopId = shopId)
        if (result.isFailure) {
            Log.w("DEBUG.net_err", "getUnitConversionList failed!")
        }
        return result.getOrNull()
    }

    /**
     * 获取自动批量结账设置
     */
    suspend fun getAutoBatchSettlementSetting(
        useCache: Boolean = true
    ): AutoBatchSettlementSettingModel? {
        // No network call happens on any path; a miss is served from PreferenceStore.
        if (useCache && autoBatchSettlementSetting != null) {
            return autoBatchSettlementSetting
        }
        val settings = PreferenceStore.get(
            Utils.getApp(),
            "preference_key_AutoBatchSettlementSetting",
            ""
        )
        // With useCache false, this re-read replaces the in-memory value, including one set
        // through setAutoBatchSettlementSetting but never stored.
        autoBatchSettlementSetting = if (!StringUtils.isEmpty(settings)) {
            try {
                GsonUtils.fromJson(
                    settings,
                    AutoBatchSettlementSettingModel::class.java
                )
            } catch (_: Exception) {
                null
            }
        } else {
            null
        }
        // A missing or unparsable stored value becomes a default model, which is written back so
        // that later reads parse it; a caller therefore gets a model even on first run.
        if (autoBatchSettlementSetting == null) {
            autoBatchSettlementSetting = AutoBatchSettlementSettingModel()
            PreferenceStore.put(
                Utils.getApp(),
                "preference_key_AutoBatchSettlementSetting",
                GsonUtils.toJson(
                    autoBatchSettlementSetting
                )
            )
        }
        return autoBatchSettlementSetting
    }

    /**
     * Sets only the in-memory value; nothing is stored here, so a restart or a call with useCache
     * false brings back the stored setting.
     */
    fun setAutoBatchSettlementSetting(autoBatchSettlementSetting: AutoBatchSettlementSettingModel) {
        this.autoBatchSettlementSetting = autoBatchSettlementSetting
    }

    /** Refetches the delivery setting, as getDeliverySetting with useCache = false. */
    suspend fun refreshDeliverySettings(
        deliverySettingRepository: DeliverySettingRepository,
        shopId: String,
        silent: Boolean = true
    ): DeliverySettingModel? = getDeliverySetting(deliverySettingRepository, shopId, useCache = false)

    /** Refetches the dish display setting, as getDishDisplaySetting with useCache = false. */
    suspend fun refreshDishSettings(
        dishRepository: DishRepository,
        shopId: String,
        silent: Boolean = true
    ): DishSettingModel? = getDishDisplaySetting(dishRepository, shopId, useCache = false)

    /**
     * Refetches the dish display setting before the dishes' next update time is worked out from
     * it (its sort order).
     */
    suspend fun refreshDishes(
        dishRepository: DishRepository,
        shopId: String,
        silent: Boolean = true
    ): DishSettingModel? = refreshDishSettings(dishRepository, shopId, silent)

    /** Reloads the shop's dish categories and dishes (DishRepository.syncDishes). */
    suspend fun refreshDishCache(
        dishRepository: DishRepository,
        shopId: String,
        silent: Boolean = true
    ) {
        dishRepository.syncDishes(shopId)
    }

    /** Refetches the cloud auto print setting, as getCloudAutoPrintSetting with useCache = false. */
    suspend fun refreshCloudPrinters(
        cloudPrinterRepository: CloudPrinterRepository,
        shopId: String,
        silent: Boolean = true
    ): List<Map<String, Any>>? = getCloudAutoPrintSetting(cloudPrinterRepository, shopId, useCache = false)

    /** Refetches the table groups, as getTableGroupList with useCache = false. */
    suspend fun refreshTables(
        tableRepository: TableRepository,
        shopId: String,
        silent: Boolean = true
    ): Result<List<TableFilterGroupListItemModel>> = getTableGroupList(tableRepository, shopId, useCache = false)

    /**
     * Fetches the shop's customer display setting and applies it to the stored displays
     * (CDSManager); a failed fetch or an empty setting leaves them as they were.
     */
    suspend fun refreshCds(
        cdsRepository: CDSRepository,
        shopId: String,
        silent: Boolean = true
    ) {
        val result = cdsRepository.getCDSSetting(shopId)
        result.getOrNull()?.let { CDSManager.updateCDSDisplaySetting(it) }
        if (result.isFailure) {
            Log.w("DEBUG.net_err", "getCDSSetting failed!")
        }
    }

    /**
     * Whether the slot that the named config loader fills holds data; names without a slot here
     * give false.
     */
    fun getCached(name: String): Boolean {
        // Names must match exactly, case included. For example, "Dish Display Setting" is true
        // once dishSetting is loaded, while "Delivery Setting" is false even when that setting is
        // held. For lists, a successful but empty fetch also reports false.
        return when (name) {
            "Top Up Rule" -> topUpRules.isNotEmpty()
            "Table Group" -> tableFilterGroups.isNotEmpty()
            "Extra Option" -> extraOptions.isNotEmpty()
            "Extra Needing" -> extraNeeding.isNotEmpty()
            "Dish Display Setting" -> dishSetting != null
            "Cloud Auto Print" -> cloudAutoPrintSettings != null
            else -> false
        }
    }

    /**
     * Keeps the bar tab setting taken from the shop's full setting (amounts as Int); with
     * needSaveCache the full setting is also stored as JSON.
     */
    fun cacheShopFullSetting(setting: ShopFullSettingModel, needSaveCache: Boolean = true) {
        // Built only when bar_tab_setting is present; otherwise the field becomes null, replacing
        // any earlier value.
        barTabSetting = setting.bar_tab_setting?.let {
            BarTabSettingModel(
                it.allow_payment_method,
                it.default_auth_amount?.toInt(),
                it.is_open_pre_auth,
                it.is_open,
                it.pre_auth_payment_method,
                it.shop_id,
                it.warning_amount?.toInt(),
                it.warning_amount_percent
            )
        }
        // With needSaveCache false, the in-memory tab setting still changes and only the stored
        // JSON stays as it was; nothing in this object reads that key back.
        if (needSaveCache) {
            PreferenceStore.put(
                Utils.getApp(),
                "preference_key_shop_full_setting",
                GsonUtils.toJson(setting)
            )
        }
    }

    /**
     * Returns the same field as cachedBarTabSetting; it is null until cacheShopFullSetting has run
     * with a bar tab section.
     */
    fun getBarTabSetting(): BarTabSettingModel? = barTabSetting

    fun cachedBarTabSetting(): BarTabSettingModel? = barTabSetting

    /** The cached dish display setting (null until loaded). */
    fun cachedDishModel(): DishSettingModel? = dishSetting

    fun cachedShowCashier(): Boolean? = showCashier

    fun getActivatedMonthlyCardListSetting(): Boolean? = activatedMonthlyCardList

    /**
     * The same as clearCache, in the form the login and logout code calls.
     */
    fun clear() = clearCache()

    /**
     * Only memory is reset: autoBatchSettlementSetting and the PreferenceStore entries stay, so
     * the next cached dish display call restores the setting from storage, not the network.
     */
    fun clearCache() {
        // Lists are cleared in place rather than replaced, so the lists already handed to callers
        // become empty too.
        topUpRules.clear()
        deliverySetting = null
        tableFilterGroups.clear()
        extraOptions.clear()
        extraNeeding.clear()
        dishSetting = null
        cloudAutoPrintSettings = null
        barTabSetting = null
        showCashier = null
        activatedMonthlyCardList = null
    }
}
