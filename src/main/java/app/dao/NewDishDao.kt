/*
 * Room DAO for dishes keyed by shop id, supporting a shop-wide delete, bulk insert with replace on
 * key clashes, and a row count. Writes here leave NewDishCache unchanged until its clearCache
 * runs.
 */
package app.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.fensaren.export_db.entity.DishModelEntity

@Dao
interface NewDishDao{

    @Query("select * from new_dish where shop_id=:shopId")
    suspend fun getByShop(shopId:String): List<DishModelEntity>

    @Query("delete from new_dish where shop_id=:shopId")
    suspend fun deleteByShop(shopId: String)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(vararg dish: DishModelEntity)

    @Query("select count(*) from new_dish where shop_id=:shopId")
    suspend fun countByShop(shopId:String):Int

}
