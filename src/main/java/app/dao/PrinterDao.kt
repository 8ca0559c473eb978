/*
 * Room data access for the printer table, looked up by row id, by shop together with sn, by shop
 * alone, by shop with command type, or by shop with retry flag. Every list query sorts newest
 * first by create_at. The suspend variants return one snapshot, while the LiveData variants are
 * not suspend and re-emit whenever the table changes. Writes go through a replacing insert and two
 * delete queries.
 */
package app.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.fensaren.export_db.entity.PrinterEntity

@Dao
interface PrinterDao {
  @Query("select * from printer where id=:id")
  suspend fun findById(id: Int): PrinterEntity?

  @Query("select * from printer where shop_id=:shopId and sn=:sn")
  suspend fun findByShopIdAndSn(shopId: String, sn: String): PrinterEntity?

  @Query("select * from printer where shop_id=:shopId order by create_at desc")
  suspend fun findPrintersByShopId(shopId: String): MutableList<PrinterEntity>

  /**
   * Same query as findPrintersByShopId, but Room reruns it and pushes a fresh list to observers
   * after each change to the printer table.
   */
  @Query("select * from printer where shop_id=:shopId order by create_at desc")
  fun observePrintersByShopId(shopId: String): LiveData<List<PrinterEntity>>

  @Query("select * from printer where shop_id=:shopId and printer_command_type=:printerCommandType order by create_at desc")
  fun observePrintersByCommandType(shopId: String, printerCommandType: String): LiveData<List<PrinterEntity>>

  @Query("select * from printer where shop_id=:shopId and printer_command_type=:printerCommandType order by create_at desc")
  suspend fun findPrintersByCommandType(
    shopId: String,
    printerCommandType: String
  ): List<PrinterEntity>

  @Query("select * from printer where shop_id=:shopId and isRetry=:isRetry order by create_at desc")
  suspend fun findRetryPrintersByShopId(
    shopId: String,
    isRetry: Boolean
  ): MutableList<PrinterEntity>

  /**
   * On a primary key or unique conflict, REPLACE deletes the existing row and inserts this one, so
   * this call also serves as an update.
   */
  @Insert(onConflict = OnConflictStrategy.REPLACE)
  suspend fun insertPrinter(printer: PrinterEntity?)

  @Query("delete from printer where id=:id")
  suspend fun deleteById(id: Int)

  /**
   * Deletes every row matching both shop and sn, and does nothing when none match.
   */
  @Query("delete from printer where shop_id=:shopId and sn=:sn")
  suspend fun deleteByShopIdAndSn(shopId: String, sn: String)
}
