/*
 * Room DAO for the print job queue, where each row belongs to a shop and printer and holds a
 * status code and the time it was added. Callers pass in the completed status code, so unfinished
 * jobs are those with a lower code. The suspend methods run off the caller's thread, while
 * findTask, deleteByPrinter, deleteJob and findRetryable are plain calls that block.
 */
package app.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.fensaren.export_db.entity.PrintWorkListEntity

@Dao
interface PrintWorkListDao{
    /**
     * Rows that clash on a key are skipped, and Room returns -1 in their slot of the returned id
     * list.
     */
    @Insert(entity = PrintWorkListEntity::class, onConflict = OnConflictStrategy.IGNORE)
    @Transaction
    suspend fun insertAll(vararg item: PrintWorkListEntity):List<Long>



    /**
     * Removes a shop's jobs added before time, whatever their status.
     */
    @Query("delete from print_work_list where addWorkTimestamp <:time and shopId =:shopId")
    @Transaction
    suspend fun deleteBefore(time: Long, shopId: String)

    /**
     * Unlike deleteBefore, this keeps old jobs whose status differs. A null code matches no row,
     * since SQL comparisons with NULL are never true.
     */
    @Query("delete from print_work_list where addWorkTimestamp <:time and shopId =:shopId and printWorkStatus =:completeStatusCode")
    @Transaction
    suspend fun deleteCompleted(time: Long, shopId: String, completeStatusCode: Int?)

    /**
     * Emits again whenever the table changes. As with deleteCompleted, a null code yields no rows.
     */
    @Query("select * from print_work_list where shopId =:shopId and printWorkStatus <:completeStatusCode")
    @Transaction
    fun observeByShop(shopId: String, completeStatusCode: Int?): LiveData<List<PrintWorkListEntity>>

    /**
     * Returns null when no job matches all three keys.
     */
    @Query("select * from print_work_list where shopId =:shopId and taskId =:taskId and printerSn=:printerSn")
    @Transaction
    fun findTask(shopId: String,taskId:String,printerSn:String): PrintWorkListEntity?

    @Update
    @Transaction
    suspend fun update(item: PrintWorkListEntity)

    @Query("delete FROM print_work_list where printerSn=:printerSn and shopId =:shopId")
    @Transaction
    fun deleteByPrinter(printerSn:String,shopId: String)

    /**
     * This call is not suspend and blocks its caller. It removes one job of this printer in the
     * shop and returns how many rows went (0 or 1).
     */
    @Query("delete from print_work_list where printId =:printId and printerSn =:printerSn and shopId =:shopId")
    @Transaction
    fun deleteJob(printId: String, printerSn: String, shopId: String): Int

    /**
     * Selects a printer's unfinished jobs added before time whose retry flag equals
     * printWorkFailRetry.
     */
    @Query("select * from print_work_list where shopId =:shopId and printWorkFailRetry =:printWorkFailRetry and printWorkStatus <:completeStatusCode and printerSn =:printerSn and addWorkTimestamp <:time")
    @Transaction
    fun findRetryable(shopId: String, completeStatusCode : Int?, printWorkFailRetry: Boolean, printerSn: String, time : Long ): List<PrintWorkListEntity>


}
