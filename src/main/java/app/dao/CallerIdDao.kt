/*
 * Room DAO for caller ID records, each scoped by company id. insertAll replaces rows that clash on
 * a key and update rewrites existing rows. The queries count, list or look up rows by phone within
 * one company, with lists sorted newest update_at first. deleteByPhone removes that company's rows
 * for the phone.
 */
package app.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.fensaren.export_db.entity.CallerIDEntity

@Dao
interface CallerIdDao{

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(vararg callerID:CallerIDEntity)

    @Update
    suspend fun update(callerID:CallerIDEntity)

    @Query("select count(*) from caller_id where company_id=:companyId")
    suspend fun countByCompany(companyId:String):Int


    @Query("select * from caller_id where company_id=:companyId order by update_at desc")
    suspend fun getAllByCompany(companyId:String):List<CallerIDEntity>

    /**
     * Called without the flag, it returns only rows whose is_show_dialog is true.
     */
    @Query("select * from caller_id where company_id=:companyId and is_show_dialog=:is_show_dialog order by update_at desc")
    suspend fun getAllDialogCallerIds(companyId:String,is_show_dialog:Boolean=true):List<CallerIDEntity>

    /**
     * Returns null when the company has no row for that phone.
     */
    @Query("select * from caller_id where phone=:phone and company_id=:companyId")
    suspend fun findByPhone(companyId:String,phone:String):CallerIDEntity?


    @Query("delete from caller_id where phone=:phone and company_id=:companyId")
    suspend fun deleteByPhone(companyId:String,phone:String)

}
