/*
 * Caches each shop's dish categories in a shared map. The first call for a shop reads
 * NewDishCategoryDao, and later calls return that stored list, even if empty, until clearCache
 * empties every shop.
 */
package app.dao

import com.fensaren.export_db.entity.NewDishCategoryEntity

object NewDishCategoryCache {
    private val cache = mutableMapOf<String, List<NewDishCategoryEntity>>()

    suspend fun getAllDishCategories(newDishCategoryDao: NewDishCategoryDao, shopId: String): List<NewDishCategoryEntity> {
        val cache = cache[shopId]
        if(cache != null) {
            return cache
        }
        val list = newDishCategoryDao.getByShop(shopId)
        this.cache[shopId] = list
        return list
    }

    fun clearCache() {
        cache.clear()
    }
}
