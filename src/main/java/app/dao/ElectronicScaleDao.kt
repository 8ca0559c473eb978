/*
 * Room DAO for electronic scale settings keyed by device id: getByDevice returns null for an
 * unknown device, insert replaces a clashing row, and update rewrites an existing one.
 */
package app.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.fensaren.export_db.entity.ElectronicScaleEntity

@Dao
interface ElectronicScaleDao{

    @Query("select * from electronic_scale where device_id=:deviceId")
    suspend fun getByDevice(deviceId:String): ElectronicScaleEntity?


    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(electronicScale: ElectronicScaleEntity)

    @Update
    suspend fun update(electronicScale: ElectronicScaleEntity)



}
