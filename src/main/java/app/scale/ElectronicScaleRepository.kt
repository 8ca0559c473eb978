/*
 * Stores one scale record per device in the DAO, using the device's unique id as the lookup key.
 * Adding updates the existing row or inserts a new one and sets the timestamps.
 */
package app.scale

import app.dao.ElectronicScaleDao
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.TimeUtils
import com.fensaren.export_db.entity.ElectronicScaleEntity

class ElectronicScaleRepository(private val electronicScaleDao: ElectronicScaleDao) {
  suspend fun addElectronicScale(electronicScale: ElectronicScaleEntity) {
    // 存在则覆盖更新，不存在则创建
    val oldElectronicScale = findByUniqueDeviceId()
    if (oldElectronicScale != null) {
      // Copies the original create_at so an overwrite keeps the first creation time and only
      // update_at moves forward.
      electronicScale.create_at = oldElectronicScale.create_at
      electronicScale.update_at = TimeUtils.getNowMills()
      electronicScaleDao.update(electronicScale)
    } else {
      electronicScale.create_at = TimeUtils.getNowMills()
      electronicScale.update_at = TimeUtils.getNowMills()
      electronicScaleDao.insert(electronicScale)
    }
  }

  suspend fun findByUniqueDeviceId(): ElectronicScaleEntity? {
    val deviceId = DeviceUtils.getUniqueDeviceId()
    return electronicScaleDao.getByDevice(deviceId)
  }

  suspend fun updateElectronicScale(electronicScale: ElectronicScaleEntity) {
    // Writes the entity as passed, without touching create_at or update_at.
    electronicScaleDao.update(electronicScale)
  }
}
