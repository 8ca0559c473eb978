/*
 * Room DAO for dish categories keyed by shop id. deleteByShop followed by insertAll replaces a
 * shop's whole set, and insertAll alone replaces only clashing rows. Writes here leave
 * NewDishCategoryCache unchanged until its clearCache runs.
 */
package app.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.fensaren.export_db.entity.NewDishCategoryEntity

@Dao
interface NewDishCategoryDao {

    @Query("select * from new_dish_category where shop_id=:shopId")
    suspend fun getByShop(shopId: String): List<NewDishCategoryEntity>

    @Query("delete from new_dish_category where shop_id=:shopId")
    suspend fun deleteByShop(shopId: String)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(vararg newDishModel: NewDishCategoryEntity)

}
