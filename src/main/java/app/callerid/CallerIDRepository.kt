/*
 * Stores caller ID entries by company and phone through the DAO, and merges an add for a known
 * pair into the stored row. Every other method passes its arguments straight to one DAO call and
 * returns that call's result.
 */
package app.callerid

import app.crm.api.CrmApi
import app.dao.CallerIdDao
import com.fensaren.export_db.entity.CallerIDEntity

class CallerIDRepository(private val callerIDDao: CallerIdDao, private val crmApi: CrmApi) {
    suspend fun addCallerId(callerID: CallerIDEntity) {
        // A match on company and phone means a repeated add updates that row instead of inserting
        // a second one.
        val callerIDExist = getCallerId(callerID.company_id, callerID.phone)
        if (callerIDExist != null) {
            // Only these five fields are copied; the stored row keeps all its other values.
            callerIDExist.user_id = callerID.user_id
            callerIDExist.name = callerID.name
            callerIDExist.avatar = callerID.avatar
            callerIDExist.update_at = callerID.update_at
            callerIDExist.is_show_dialog = callerID.is_show_dialog
            updateCallerId(callerIDExist)
        } else {
            callerIDDao.insertAll(callerID)
        }
    }

    suspend fun deleteCallerId(companyId: String, phone: String) {
        callerIDDao.deleteByPhone(companyId, phone)
    }

    suspend fun countCallerIds(companyId: String): Int {
        return callerIDDao.countByCompany(companyId)
    }

    suspend fun getCallerIds(companyId: String): List<CallerIDEntity> {
        return callerIDDao.getAllByCompany(companyId)
    }

    suspend fun fetchCallerIds(companyId: String): List<CallerIDEntity> {
        return callerIDDao.getAllDialogCallerIds(companyId)
    }

    suspend fun getCallerId(companyId: String, phone: String): CallerIDEntity? {
        return callerIDDao.findByPhone(companyId, phone)
    }

    suspend fun updateCallerId(callerID: CallerIDEntity) {
        return callerIDDao.update(callerID)
    }
}
