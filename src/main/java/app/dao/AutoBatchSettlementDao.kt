/*
 * Room DAO for auto batch settlement records: insert replaces any row that clashes on a key, and
 * getAllByCompany lists one company's records, newest update_at first.
 */
package app.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.fensaren.export_db.entity.AutoBatchSettlementEntity

@Dao
interface  AutoBatchSettlementDao{

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(entity:AutoBatchSettlementEntity)

    @Query("select * from auto_batch_settlement where company_id=:companyId order by update_at desc")
    suspend fun getAllByCompany(companyId:String):List<AutoBatchSettlementEntity>


}
