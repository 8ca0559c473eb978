/*
 * Room DAO for print_work_list, which holds print jobs keyed by printer serial, with a status and
 * retry counters. Lookups select jobs by shop, printer and batch time, and LiveData queries expose
 * pending jobs and per-status counts. getWorkListAndUpdate reads a batch and then marks it
 * retried. observePendingWorks treats status 0 as pending, while the update queries write 1 or 2.
 */
package dish.sync

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.fensaren.export_db.entity.PrintWorkListEntity

@Dao
interface PrintWorkDao {
    /**
     * REPLACE overwrites a row that clashes on a unique key. The bulk insert below uses Room's
     * default strategy, which aborts on conflict.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertPrintWork(work: PrintWorkListEntity): Unit

    @Insert
    suspend fun insertPrintWorks(work: Array<PrintWorkListEntity>): Unit

    @Query(
        value = """
        SELECT * FROM print_work_list 
        WHERE shop_id = :shopId 
          AND status = :status
          AND print_sn = :printerSn
          AND print_once_time_stamp = :time
        ORDER BY print_once_time_stamp ASC
    """
    )
    /**
     * Not suspend, so it must be called off the main thread. A null status compares with = and
     * matches no rows.
     */
    fun findWorkList(shopId: String, status: Int?, printerSn: String, time: Long): List<PrintWorkListEntity>

    @Query("select * from print_work_list where order_id = :orderId and print_id = :printId and print_sn = :printerSn COLLATE NOCASE")
    fun findPrintWork(orderId: String, printId: String, printerSn: String): PrintWorkListEntity?

    suspend fun getWorkListAndUpdate(shopId: String, status: Int?, printSn: String, time: Long, isFinal: Boolean?): List<PrintWorkListEntity> {
        // The read and the update are separate statements. The returned rows still hold their
        // values from before the update.
        val workList = findWorkList(shopId, status, printSn, time)
        // Skipping an empty batch avoids running the update with empty IN lists.
        if(workList.isNotEmpty()) {
            // The ids and serials are matched as independent IN lists, so any pairing of a listed
            // id with a listed serial qualifies. retryTime takes its default of the current clock.
            increaseRetryAndUpdateStatus(workList.mapNotNull { it.printId }, workList.mapNotNull { it.printerSn }, time, isFinal = isFinal)
        }
        return workList
    }

    /**
     * A null isFinal compares with = and updates nothing. A row matching all four conditions gets
     * one more try, status 2 and a new last-try time.
     */
    @Query(value = """
        Update print_work_list SET total_try_times = total_try_times + 1,
         status = 2, last_try_time_stamp = :retryTime 
         WHERE print_id in (:printIds)
             AND print_once_time_stamp = :time collate nocase
             COLLATE NOCASE 
             AND print_sn IN (:printerSns)
             AND is_final_print = :isFinal COLLATE NOCASE
    """)
    suspend fun increaseRetryAndUpdateStatus(printIds: List<String>, printerSns: List<String>, time: Long, retryTime: Long? = System.currentTimeMillis(), isFinal:Boolean? = false)

    /**
     * Sets status 1 only for rows of the given order and printer.
     */
    @Query("UPDATE print_work_list SET status = 1 WHERE print_id in (:printIds) AND print_sn = :printerSn COLLATE NOCASE AND order_id = :orderId COLLATE NOCASE")
    suspend fun updateStatusByIds(printIds: List<String>, printerSn: String, orderId: String)

    @Query("delete from print_work_list where print_id in (:printIds) and print_sn = :printerSn COLLATE NOCASE and order_id = :orderId COLLATE NOCASE")
    suspend fun deleteByIds(printIds: List<String>, printerSn: String, orderId: String)

    // 根据订单删除
    @Query("delete from print_work_list where order_id = :orderId and print_sn = :printerSn COLLATE NOCASE")
    fun deleteByOrder(orderId: String, printerSn: String)

    // 删除指定任务
    @Query("delete from print_work_list where id = :id and print_sn = :printerSn COLLATE NOCASE")
    suspend fun deleteWorkById(id: Long, printerSn: String)

    // 获取待打印任务列表
    @Query("select * from print_work_list where status = 0 and print_sn = :printerSn COLLATE NOCASE order by print_once_time_stamp")
    fun observePendingWorks(printerSn: String): LiveData<List<PrintWorkListEntity>>

    /**
     * For a null status the count is always zero, because = NULL is never true in SQL.
     */
    @Query("SELECT COUNT(*) FROM print_work_list where status = :status and print_sn = :printerSn COLLATE NOCASE")
    fun observeCount(printerSn: String, status: Int?): LiveData<Int>

    @Query("UPDATE print_work_list SET status = :status WHERE id = :id and print_sn = :printerSn COLLATE NOCASE ")
    suspend fun updateStatusById(id: Long, printerSn: String, status: Int?)

}
