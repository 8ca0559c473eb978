/*
 * Keeps a shop's dish catalogue in step between the remote dish API, the local category and dish
 * stores, and the in-memory DishCache and CategoryCache singletons, and also forwards display
 * settings and stock changes to the API. Reads go through queryDishCategories and
 * queryDishesByShop, which load through those caches. Writes go through saveDishes, which clears
 * both caches before replacing the stored rows, so the next read reloads from the stores.
 * getAllDishNextUpdateTTL chooses between a full download and a cheap TTL check, while
 * getDishesAndCategories chooses between reading from the database, the network or both. Network
 * calls run on Dispatchers.IO, and a result code of 0 counts as success everywhere.
 */
package com.fensaren.data.dish.repository

import dish.DishApi
import com.fensaren.data.dish.exception.OutOfStockErrorException
import com.fensaren.data.dish.model.DishUpdateStockModel
import com.fensaren.data.dish.model.DishSettingModel
import com.fensaren.data.shop.constant.DishRequestSourceType
import com.fensaren.data.utils.ConcurrentRequestController
import com.fensaren.export_db.entity.DishModelEntity
import com.fensaren.export_db.entity.ExtraModel
import com.fensaren.export_db.entity.NewDishCategoryEntity
import com.fensaren.export_db.entity.NewDishModel
import com.fensaren.project_common.net.CommonApiException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import reporting.ErrorReporter
import monitor.RetryInterceptor
import dish.sync.CategoryCache
import dish.sync.DishCache
import app.dao.NewDishCategoryDao
import app.dao.NewDishDao

/**
 * dishCategoryDao holds categories and dishDao holds dishes; each is handed to a cache as its
 * loading source, so the caches and stores must be cleared and refilled together.
 */
class DishRepository(private val dishApi: DishApi,
                     private val dishCategoryDao: NewDishCategoryDao,
                     private val dishDao: NewDishDao) {
    /**
     * A single controller per repository instance, so every full download started through
     * getNewAllDishFromNet or getNewAllDishFromNetOnly passes through the same gate.
     */
    private val requestController = ConcurrentRequestController("菜品数据", ConcurrentRequestController.Mode.SMART, 3, 10000L)
    /**
     * Returns the server's next update TTL for the shop's dishes, or 0 whenever the request fails
     * or the payload has no TTL; each failure path logs an Exception event before returning 0.
     */
    suspend fun getAllDishNextUpdateTTL(
        shopId: String, needSalesQuantity: Boolean
    ): Long {
        // Uses the cached dish list's size when it is non-empty, otherwise counts rows in dishDao,
        // so a cold cache over a filled store still takes the cheap TTL path.
        val dishesCount = DishCache.getShopDishes(shopId)?.takeIf { it.isNotEmpty() } ?.size
            ?: queryDishes(shopId)
        val maps = mapOf(
            "shop_id" to shopId,
            "channel" to "pos",
            "need_sales_quantity" to needSalesQuantity,
        )
        val stackTrace = ErrorReporter.stackTrace()

        // With no known dishes the full catalogue is fetched and stored; otherwise only the TTL is
        // requested.
        if (dishesCount <= 0) {
            //本地没有缓存数据  拉取全量
            val dishInfoRequestResult = withContext(Dispatchers.IO) {
                dishApi.fetchNewMenuDishes(maps)
            }
            // Item count for the log entries, or an empty string when the payload or its items are
            // null.
            val dishNum = dishInfoRequestResult.data?.items?.size ?: ""
            return if (dishInfoRequestResult.code == 0) {
                val data = dishInfoRequestResult.data
                val dishList = data?.items
                // A null items list is not "empty" here, so it falls into the else branch, where
                // saveDishes writes nothing but both caches are still reloaded.
                if (dishList?.isEmpty() == true) {
                    ErrorReporter.report(
                        "Exception", mapOf(
                            "func" to "getAllDishNextUpdateTTL",
                            "message" to "菜品列表数据异常",
                            "dishNum" to dishNum,
                            "xid" to RetryInterceptor.xid(),
                            "stackTrace" to ErrorReporter.stackTrace()
                        )
                    )
                } else {
                    // Stores first, then reloads categories and dishes so the caches hold the
                    // freshly saved rows.
                    saveDishes(data, shopId)
                    queryDishCategories(shopId)
                    queryDishesByShop(shopId)
                }
                // A successful response without next_update_ttl still yields 0, after logging.
                data?.next_update_ttl ?: run {
                    ErrorReporter.report(
                        "Exception", mapOf(
                            "func" to "getAllDishNextUpdateTTL",
                            "message" to "菜品更新时间异常_1",
                            "dishNum" to dishNum,
                            "xid" to RetryInterceptor.xid(),
                            "stackTrace" to ErrorReporter.stackTrace()
                        )
                    )
                    0
                }
            } else {
                ErrorReporter.report(
                    "Exception", mapOf(
                        "func" to "getAllDishNextUpdateTTL",
                        "message" to "菜品更新时间异常_2",
                        "dishNum" to dishNum,
                        "xid" to RetryInterceptor.xid(),
                        "stackTrace" to ErrorReporter.stackTrace()
                    )
                )
                0
            }
        } else {
            // Dishes already exist locally, so nothing is stored on this path; the response only
            // supplies the TTL.
            val dishTtlRequestResult = withContext(Dispatchers.IO) {
                dishApi.fetchNewMenuDishes(maps)
            }
            return if (dishTtlRequestResult.code == 0) {
                val model = dishTtlRequestResult.data
                model?.next_update_ttl ?: run {
                    ErrorReporter.report(
                        "Exception", mapOf(
                            "func" to "getAllDishNextUpdateTTL",
                            "message" to "查询菜品更新时间异常_1",
                            "xid" to RetryInterceptor.xid(),
                            "stackTrace" to ErrorReporter.stackTrace()
                        )
                    )
                    0
                }
            } else {
                ErrorReporter.report(
                    "Exception", mapOf(
                        "func" to "getAllDishNextUpdateTTL",
                        "message" to "查询菜品更新时间异常_2",
                        "xid" to RetryInterceptor.xid(),
                        "stackTrace" to ErrorReporter.stackTrace()
                    )
                )
                0
            }
        }
    }

    /**
     * Fetches the shop's "needing" extras; a null items list becomes a successful empty list, and
     * any non-zero code becomes a CommonApiException failure.
     */
    suspend fun getNeedingExtraOptions(shopId: String): Result<List<ExtraModel>> {
        val maps = mapOf(
            "shop_id" to shopId,
            "type" to "needing",
        )
        val stackTrace = ErrorReporter.stackTrace()
        val extraDishInfoRequestResult = withContext(Dispatchers.IO) {
            dishApi.fetchExtraOptions(maps)
        }
        return if (extraDishInfoRequestResult.code == 0) {
            Result.success(extraDishInfoRequestResult.data?.items ?: listOf())
        } else {
            Result.failure(
                CommonApiException()
            )
        }
    }

    /**
     * Same contract as getNeedingExtraOptions, but asks the options endpoint with type "option".
     */
    suspend fun getExtraOptions(shopId: String): Result<List<ExtraModel>> {
        val maps = mapOf(
            "shop_id" to shopId,
            "type" to "option",
        )
        val stackTrace = ErrorReporter.stackTrace()
        val extraDishInfoRequestResult = withContext(Dispatchers.IO) {
            dishApi.fetchExtraOptions(maps)
        }
        return if (extraDishInfoRequestResult.code == 0) {
            Result.success(extraDishInfoRequestResult.data?.items ?: listOf())
        } else {
            Result.failure(
                CommonApiException()
            )
        }
    }


    suspend fun queryDishCategories(shopId: String): List<NewDishCategoryEntity> {
        return DishCache.loadDishes(dishCategoryDao, shopId)
    }

    /**
     * Number of dishes stored for the shop in dishDao, bypassing the caches.
     */
    suspend fun queryDishes(shopId: String): Int {

        return dishDao.countByShop(shopId)

    }

    /**
     * A success result can carry null when the response has no data.
     */
    suspend fun getDishInfo(shopId: String): Result<DishSettingModel?> {
        val stackTrace = ErrorReporter.stackTrace()
        val dishInfoRequestResult = withContext(Dispatchers.IO) {
            dishApi.getDishSetting(shopId)
        }
        return if (dishInfoRequestResult.code == 0) {
            val model = dishInfoRequestResult.data
            Result.success(model)
        } else {
            Result.failure(CommonApiException())
        }
    }

    /**
     * Returns (categories, dishes) for the shop, always read back from the caches. needUpdate is
     * only passed along on the fallback call.
     */
    suspend fun getDishesAndCategories(shopId: String,
                                       needSalesQuantity: Boolean,
                                       type: DishRequestSourceType,
                                       needUpdate: Boolean): Pair<List<NewDishCategoryEntity>, List<DishModelEntity>> {

        val result = when (type) {
            DishRequestSourceType.JustDb -> {
                val dbCategories = queryDishCategories(shopId)
                val allDishes = queryDishesByShop(shopId)
                Pair(dbCategories, allDishes)
            }

            // Downloads first, ignores the download's return value, then reads whatever the stores
            // and caches now hold.
            DishRequestSourceType.NetThenDb -> {
                getNewAllDishFromNet(shopId, needSalesQuantity)
                val dbCategories = queryDishCategories(shopId)
                val allDishes = queryDishesByShop(shopId)
                Pair(dbCategories, allDishes)
            }

            DishRequestSourceType.DbThenNet -> {
                val allDishes = queryDishesByShop(shopId)
                val allDishesCategory = queryDishCategories(shopId)
                // Falls back to the network if either list is empty, for example 12 dishes but 0
                // categories.
                if (allDishes.isEmpty() || allDishesCategory.isEmpty()) {
                    //本地没有缓存数据  拉取全量
                    val stackTrace = ErrorReporter.stackTrace()
                    ErrorReporter.report(
                        "Exception", mapOf(
                            "func" to "getDishCategoryListFromDb",
                            "message" to "菜品信息为空",
                            "shopId" to shopId,
                            "allDishes.size" to allDishes.size,
                            "allDishesCategory.size" to allDishesCategory.size,
                            "stackTrace" to stackTrace
                        )
                    )
                    // The fallback cannot recurse further, because the NetThenDb branch never
                    // calls getDishesAndCategories.
                    getDishesAndCategories(shopId, needSalesQuantity, DishRequestSourceType.NetThenDb, needUpdate)
                } else {
                    // Reads both lists again instead of reusing the values just checked, which
                    // also restores the categories-then-dishes order of the other branches.
                    val dbCategories = queryDishCategories(shopId)
                    val allDishes = queryDishesByShop(shopId)
                    Pair(dbCategories, allDishes)
                }
            }
        }
        return result
    }

    suspend fun queryDishesByShop(shopId: String): List<DishModelEntity> {
        return CategoryCache.loadCategories(dishDao, shopId)
    }



    /**
     * A blank shopId returns null without any request; otherwise the value of
     * getNewAllDishFromNetRequest is returned as produced through requestController.
     */
    suspend fun getNewAllDishFromNet(shopId: String, needSalesQuantity: Boolean) =
        if (shopId.isEmpty()) null
        else requestController.execute {
            getNewAllDishFromNetRequest(shopId, needSalesQuantity, dishApi)
        }

    /**
     * Uses the same empty-shopId guard and controller as getNewAllDishFromNet, but delegates to
     * getNewAllDishFromNetOnlyRequest.
     */
    suspend fun getNewAllDishFromNetOnly(shopId: String, needSalesQuantity: Boolean) =
        if (shopId.isEmpty()) null
        else requestController.execute {
            getNewAllDishFromNetOnlyRequest(shopId, needSalesQuantity, dishApi)
        }

    /**
     * Replaces all stored categories and dishes for the shop with the downloaded ones; a null
     * payload or a null items list leaves everything untouched.
     */
    suspend fun saveDishes(data: NewDishModel?, shopId: String) {
        data?.items?.apply {
            forEach {
                it.shop_id = shopId
            }
            // The categories themselves are saved as entities, after shop_id has been stamped on
            // each one.
            val categoryEntities = toTypedArray()

            // The category cache is cleared before the store changes, so no later read can return
            // the old categories.
            DishCache.clear()
            dishCategoryDao.deleteByShop(shopId)
            dishCategoryDao.insertAll(*categoryEntities)

            // Flattens each category's dishes_list into one list, so categories holding 3 and 2
            // dishes give 5 entries, and a dish listed under two categories appears twice.
            val dishEntities = mapNotNull { it.dishes_list }.flatten()
            dishEntities.forEach {
                it.shop_id = shopId
                // category_id is rebuilt from the ids in category_list.
                it.category_id = it.category_list?.map { category -> category.id }
                // Drops extras whose stock_status is "delisted"; lists that are null stay null.
                it.extra_option_list = it.extra_option_list?.filter { extra -> extra.stock_status != "delisted" }
                it.extra_needing_list = it.extra_needing_list?.filter { extra -> extra.stock_status != "delisted" }
                it.modifier_add_ons_list = it.modifier_add_ons_list?.filter { extra -> extra.stock_status != "delisted" }
            }
            // Clears the dish cache and the shop's rows before inserting the new set, so only this
            // download remains for the shop.
            CategoryCache.clear()
            dishDao.deleteByShop(shopId)
            dishDao.insertAll(*dishEntities.toTypedArray())
        }
    }

    /**
     * Reloads both caches and discards the loaded lists.
     */
    suspend fun syncDishes(shopId: String): Unit {
        queryDishCategories(shopId)
        queryDishesByShop(shopId)
    }

    /**
     * Sends the display settings as one map; any non-zero code becomes a CommonApiException.
     */
    suspend fun updateDishDisplayConfig(
            shopId: String,
            displayOption: MutableList<String>,
            isShowPrice: Boolean,
            saleStatus: String,
            sort: String,
            buttonSize: String,
    ) : Result<Boolean> {
        val maps = mapOf(
            "shop_id" to shopId,
            "display_option" to displayOption,
            "is_show_price" to isShowPrice,
            "sale_status" to saleStatus,
            "sort" to sort,
            "button_size" to buttonSize,
        )
        val stackTrace = ErrorReporter.stackTrace()
        val updateDishDisplayConfigResult = withContext(Dispatchers.IO) {
            dishApi.updateDishSetting(maps)
        }

        return if (updateDishDisplayConfigResult.code == 0) {
            Result.success(true)
        } else {
            Result.failure(CommonApiException())
        }
    }

    suspend fun updateDishStock(
        dishStock: DishUpdateStockModel
    ): Result<Boolean> {
        val stackTrace = ErrorReporter.stackTrace()
        val updateDishStockResult = withContext(Dispatchers.IO) {
            dishApi.updateDishStock(dishStock)
        }
        // Code 25002 maps to OutOfStockErrorException so callers can handle it apart from other
        // errors; every other non-zero code becomes a CommonApiException.
        return when (updateDishStockResult.code) {
            0 -> {
                Result.success(true)
            }

            25002 -> {
                Result.failure(OutOfStockErrorException())
            }

            else -> {
                Result.failure(CommonApiException())
            }
        }
    }

}
