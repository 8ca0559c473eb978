package callservice

import com.fensaren.data.cds.model.CDSNetModel
import com.fensaren.module_common.request.base.BaseModel
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Path

/**
 * The customer display (CDS) API: the shop's display setting, its update, and the upload of the
 * pictures the display shows (the answer is the uploaded file's URL).
 */
interface CalculatorHelper {

    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @GET("o2oms/merchant/v1/cds_setting/{shop_id}")
    suspend fun getCDSSetting(@Path("shop_id") shopId: String): BaseModel<CDSNetModel>

    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @POST("o2oms/merchant/v1/cds_setting/update")
    suspend fun updateCDSSetting(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any?>

    @Multipart
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @POST("base/file/upload")
    suspend fun uploadImage(
        @Part file: MultipartBody.Part,
        @PartMap params: Map<String, @JvmSuppressWildcards RequestBody>,
    ): BaseModel<String>
}
