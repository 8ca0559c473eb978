/*
 * Wraps three remote calls for a shop's display settings: fetching them, saving edited ones and
 * uploading an image. Each call runs on the IO dispatcher, and any thrown error is turned into a
 * response object by ApiException.from(e).toResponse(). Every method then gives Result.success
 * only when the response code is 0, and Result.failure(CommonApiException()) otherwise.
 */
package com.fensaren.data.cds.repository

import com.fensaren.data.cds.model.CDSDisplaySettingModel
import com.fensaren.data.cds.model.CDSModel
import com.fensaren.data.cds.model.CDSNetModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.CommonApiException
import callservice.CalculatorHelper
import com.fensaren.project_common.net.TokenManager
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import retrofit2.HttpException

class CDSRepository(private val cdsApi: CalculatorHelper) {

     suspend fun getCDSSetting(shopId: String): Result<CDSNetModel?> {
        val response: BaseModel<CDSNetModel> = withContext(Dispatchers.IO){
            try {
                cdsApi.getCDSSetting(shopId)
            } catch (e: Throwable) {
                e.printStackTrace()
                // An HTTP 401 also calls TokenManager.invalidateToken(); every other error only
                // becomes a failure response.
                if (e is HttpException && e.code() == 401) TokenManager.invalidateToken()
                ApiException.from(e).toResponse()
            }
        }
        // The data may still be null when the code is 0, so success carries a nullable
        // CDSNetModel.
        return if (response.code == 0){
            Result.success(response.data)
        } else {
            Result.failure(CommonApiException())
        }
    }

    suspend fun updateCDSSetting(shopId: String, cdsModel: CDSModel): Result<Boolean?>{
        val netModel = CDSNetModel()
        // toList() gives the request its own lists rather than the caller's model lists.
        val displaySetting = CDSDisplaySettingModel().apply {
            half_screen_pictures = cdsModel.leftImages.toList()
            carousels = cdsModel.images.toList()
            is_display_info = cdsModel.displayInfo
            is_display_member_info = cdsModel.displayMemberInfo
        }
        netModel.display_setting = displaySetting

        // The "fields" entry names only display_setting, which is the only part of the sent model
        // that is filled in.
        val params = mapOf(
            Pair("fields", listOf("display_setting")),
            Pair("shop_id",shopId),
            Pair("update_content", netModel)
        )
        val response:BaseModel<Any?> = withContext(Dispatchers.IO){
            try {
                cdsApi.updateCDSSetting(params)
            } catch (e: Throwable) {
                e.printStackTrace()
                if (e is HttpException && e.code() == 401) TokenManager.invalidateToken()
                ApiException.from(e).toResponse()
            }
        }
        return if (response.code == 0){
            // The response data is ignored, so success is always true.
            Result.success(true)
        } else {
            Result.failure(CommonApiException())
        }
    }

    suspend fun uploadImage(file: File): Result<String>{
        // A missing file fails at once, with no network call.
        if (!file.exists()) return Result.failure(CommonApiException())
        // The parts are sent as plain form fields with no media type, and the upload path and
        // business code are fixed.
        val fileParams = mapOf(
            Pair("path", RequestBody.create(null, "store/")),
            Pair("business_code", RequestBody.create(null, "Public")),
            Pair("file_name", RequestBody.create(null, file.name))
        )
        val body = file.asRequestBody()
        val part = MultipartBody.Part.createFormData(name = "file", filename = file.name, body = body)
        val response: BaseModel<String> = withContext(Dispatchers.IO) {
            try {
                cdsApi.uploadImage(part, fileParams)
            } catch (e: Throwable) {
                e.printStackTrace()
                if (e is HttpException && e.code() == 401) TokenManager.invalidateToken()
                ApiException.from(e).toResponse()
            }
        }
        return if (response.code == 0){
            // Code 0 with null data becomes success with an empty string, so callers must check
            // for empty.
            Result.success(response.data ?: "")
        } else {
            Result.failure(CommonApiException())
        }

    }
}
