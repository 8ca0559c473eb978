/*
 * Keeps display entries, identified by displayId, in a shared in-memory list that is mirrored as
 * JSON in a file under the app's files directory. getCDSList reads the file once, tracked by
 * isCDSListSet, and returns copies of the list. The update and remove methods edit cdsList and
 * then rewrite the whole file.
 */
package com.fensaren.data.cds

import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.Utils
import com.google.gson.reflect.TypeToken
import com.fensaren.data.cds.model.CDSModel
import com.fensaren.data.cds.model.CDSNetModel
import reporting.ErrorReporter

object CDSManager {

    // ***Important*** Use displayId as key for value passing:
    // displayId (Int), deviceName (String), connectMethod (String), port (String)
    var cdsList: MutableList<CDSModel> = mutableListOf()
    val cdsListKey = "${Utils.getApp().filesDir}/cds_list.txt" // File path

    // In Real-Time: Access to a copy of the cds list
    fun getCDSList(): MutableList<CDSModel> {
        // Reads the file only on the first call; later calls return the in-memory list even if the
        // file has changed since.
        if (!isCDSListSet) {
            loadCDSList()
            isCDSListSet = true
        }
        // Shallow copy: callers can add or remove items freely, but the model objects are the same
        // ones held in cdsList.
        return cdsList.toMutableList()
    }

    // In Real-Time: Update a cds modal, or add it if its displayId is not in the list yet
    suspend fun updateCDSModal(model: CDSModel) {
        // Matches by displayId and replaces in place to keep the order; with ids [1, 2, 3], a
        // model with id 2 replaces position 1, while a model with id 4 is appended.
        getCDSList()
        var index = -1
        for (i in 0 until cdsList.size)
            if (model.displayId == cdsList[i].displayId) {
                index = i
                break
            }
        if (index >= 0) {
            cdsList.removeAt(index)
            cdsList.add(index, model)
        } else {
            cdsList.add(model)
        }
        saveCDSList(cdsList)
    }

    // In Real-Time: Remove a cds modal
    suspend fun removeCDSModal(model: CDSModel) {
        // Uses data class equality, so every field must match; if no entry is equal, nothing is
        // removed but the file is still rewritten.
        getCDSList()
        cdsList.remove(model)
        saveCDSList(cdsList)
    }

    fun readCDSList(): List<CDSModel> {
        val st = FileIOUtils.readFile2String(cdsListKey)
        val cdsListType = object : TypeToken<List<CDSModel>>() {}.type
        // A missing or empty file yields an empty list without reporting an error.
        if (st.isNullOrEmpty()) {
            return emptyList()
        }
        return try {
            GsonUtils.fromJson<List<CDSModel>>(st, cdsListType)
        } catch (e: Exception) {
            ErrorReporter.report(
                "Exception",
                mapOf(
                    "msg" to "Invalid cdsList JSON format",
                    "cache" to st,
                    "filPath" to cdsListKey,
                    "exception" to e.toString(),
                    "stackTrace" to ErrorReporter.stackTrace(),
                ),
                upload = true,
            )
            emptyList()
        }
    }

    fun loadCDSList(): MutableList<CDSModel> {
        // Refills the existing list instead of assigning a new one, so holders of cdsList see the
        // reloaded data.
        cdsList.clear()
        cdsList.addAll(readCDSList())
        return cdsList
    }

    suspend fun saveCDSList(list: List<CDSModel>) {
        FileIOUtils.writeFileFromString(cdsListKey, GsonUtils.toJson(list))
    }

    suspend fun updateCDSDisplaySetting(model: CDSNetModel) {
        val list = getCDSList()
        for (cds in list) {
            // Because the copy shares model objects, these edits also change the entries in
            // cdsList.
            cds.displayInfo = model.display_setting.is_display_info
            cds.displayMemberInfo = model.display_setting.is_display_member_info
            cds.cartTextDisplaySize = model.display_setting.text_size
            cds.images.clear()
            model.display_setting.carousels?.let { cds.images.addAll(it) }
            cds.leftImages.clear()
            model.display_setting.half_screen_pictures?.let { cds.leftImages.addAll(it) }
        }
        saveCDSList(list)
    }

    var isCDSListSet = false

}
