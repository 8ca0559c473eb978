package cds

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.Utils
import com.blankj.utilcode.util.FileIOUtils
import com.google.gson.reflect.TypeToken
import com.fensaren.data.cds.model.CDSModel
import com.fensaren.data.cds.model.CDSNetModel

/**
 * In-memory list of CDS models mirrored to a JSON file. Every change rewrites the whole file.
 */
object CdsCache {

    class CdsModelListType : TypeToken<List<CDSModel>>()

    private var loaded = false

    val cacheFilePath = "${Utils.getApp().filesDir}/cds_list.txt"

    private val cdsList = mutableListOf<CDSModel>()

    /**
     * Matches on display id. A match is replaced at the same index so order stays stable.
     * Otherwise the model is appended.
     */
    suspend fun upsert(cdsModel: CDSModel) {
        var index = -1
        for (i in cdsList.indices) {
            if (cdsModel.getDisplayId() == cdsList[i].getDisplayId()) {
                index = i
                break
            }
        }
        if (index >= 0) {
            cdsList.removeAt(index)
            cdsList.add(index, cdsModel)
        } else {
            cdsList.add(cdsModel)
        }
        writeCache(cdsList)
    }

    /**
     * Removes by equals, not by display id.
     */
    suspend fun remove(cdsModel: CDSModel) {
        cdsList.remove(cdsModel)
        writeCache(cdsList)
    }

    /**
     * Returns the backing list itself, not a copy, and leaves loaded unset.
     */
    fun reload(): List<CDSModel> {
        cdsList.clear()
        cdsList.addAll(readCache())
        return cdsList
    }

    /**
     * Reads the file only on the first call. Every call returns a snapshot copy.
     */
    fun getList(): List<CDSModel> {
        if (!loaded) {
            reload()
            loaded = true
        }
        return cdsList.toList()
    }

    suspend fun writeCache(result: List<CDSModel>) {
        FileIOUtils.writeFileFromString(cacheFilePath, GsonUtils.toJson(result))
    }

    fun readCache(): List<CDSModel> {
        val content = FileIOUtils.readFile2String(cacheFilePath)
        val type = CdsModelListType().type
        // A missing or empty file yields an empty list.
        return if (content.isNullOrEmpty()) {
            listOf()
        } else {
            GsonUtils.fromJson(content, type)
        }
    }

    suspend fun applyDisplaySettings(model: CDSNetModel) {
        // The copy is shallow, so the edits below also change the cached models.
        val list = getList()
        list.forEach {
            it.setDisplayInfo(model.display_setting.is_display_info())
            it.setDisplayMemberInfo(model.display_setting.is_display_member_info())
            it.getImages().clear()
            if (model.display_setting.carousels != null) {
                it.getImages().addAll(model.display_setting.carousels)
            }
            it.getLeftImages().clear()
            if (model.display_setting.half_screen_pictures != null) {
                it.getLeftImages().addAll(model.display_setting.half_screen_pictures)
            }
        }
        writeCache(list)
    }
}
