/*
 * Keeps per-shop category lists in one in-memory map, filled either by a full repository sync or
 * by a DAO read. Both loaders and getShopDishes share this map, so whichever loader runs first for
 * a shop decides what the others return until clear().
 */
package dish.sync

import app.dao.NewDishCategoryDao
import com.fensaren.export_db.entity.NewDishCategoryEntity

object DishCache {
    private val cache = mutableMapOf<String, List<NewDishCategoryEntity>>()

    suspend fun loadDishes(repository: DishCategoryRepository, shopId: String): List<NewDishCategoryEntity> {
        // An empty cached list counts as a miss, so the full sync reruns on each call for such a
        // shop.
        if(cache[shopId].isNullOrEmpty()) {
            val dishClassList = repository.syncDishCategories(shopId)
            cache[shopId] = dishClassList
        }
        return cache[shopId]!!
    }

    /** The shop's categories as the database holds them, read once and then kept here. */
    suspend fun loadDishes(dao: NewDishCategoryDao, shopId: String): List<NewDishCategoryEntity> {
        if (cache[shopId].isNullOrEmpty()) {
            cache[shopId] = dao.getByShop(shopId)
        }
        return cache[shopId]!!
    }

    /**
     * Returns null when no loader has run for the shop since the last clear, and never starts a
     * fetch.
     */
    fun getShopDishes(shopId: String): List<NewDishCategoryEntity>? {
        return cache[shopId]
    }

    fun clear() {
        cache.clear()
    }
}
