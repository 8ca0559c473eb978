/*
 * Keeps each shop's dish list in a process-wide map after the first NewDishDao.getByShop read,
 * even when that list is empty. Later calls return the stored list until clearCache drops every
 * shop.
 */
package app.dao

import com.fensaren.export_db.entity.DishModelEntity

object NewDishCache {
    private val cache = mutableMapOf<String, List<DishModelEntity>>()

    suspend  fun getAllDishes(newDishDao: NewDishDao, shopId: String): List<DishModelEntity> {
        val cache = cache[shopId]
        if(cache != null) {
            return cache
        }
        val list = newDishDao.getByShop(shopId)
        this.cache[shopId] = list
        return list
    }

    fun clearCache() {
        cache.clear()
    }
}
