/*
 * Keeps per-shop category lists and dish rows in two in-memory maps. Each list is fetched on the
 * first request, from the repository or the DAO, and kept until clear().
 */
package dish.sync

import app.dao.NewDishDao
import com.fensaren.export_db.entity.DishModelEntity
import com.fensaren.export_db.entity.NewDishCategoryEntity

object CategoryCache {
    private val cache = mutableMapOf<String, List<NewDishCategoryEntity>>()
    private val dishCache = mutableMapOf<String, List<DishModelEntity>>()

    suspend fun loadCategories(dataSource: DishCategoryRepository, shopId: String): List<NewDishCategoryEntity> {
        // An empty cached list counts as a miss, so a shop with no categories is fetched again on
        // every call.
        if(cache[shopId].isNullOrEmpty()) {
            val dishClassList = dataSource.fetchCategories(shopId)
            cache[shopId] = dishClassList
        }
        // The !! holds because the branch above stores a non-null list whenever the entry was
        // absent.
        return cache[shopId]!!
    }

    /** The shop's dishes as the database holds them, read once and then kept here. */
    suspend fun loadCategories(dao: NewDishDao, shopId: String): List<DishModelEntity> {
        if (dishCache[shopId].isNullOrEmpty()) {
            dishCache[shopId] = dao.getByShop(shopId)
        }
        return dishCache[shopId]!!
    }

    /**
     * Empties both maps, so the next load for any shop goes back to its source.
     */
    fun clear() {
        cache.clear()
        dishCache.clear()
    }
}
