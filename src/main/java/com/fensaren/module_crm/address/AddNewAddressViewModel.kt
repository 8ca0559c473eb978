/*
 * Holds the Compose-observable form state for creating or editing a customer delivery address and
 * hands the result back to the calling Activity. initFromAddress seeds every field from an
 * existing address (or blanks for null), the setters then track user edits, and
 * applySelectedLocation replaces the location part with data parsed from a map picker result.
 * buildMapUrl reads the current coordinates to position that map page. confirm validates and packs
 * the fields into a CustomerDeliveryAddress, while delete sends back only the id with a delete
 * flag; both return it as the "delivery_address" extra with RESULT_OK and finish the Activity.
 */
package com.fensaren.module_crm.address

import android.app.Activity
import android.app.Activity.RESULT_OK
import android.content.Intent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.address.ui.UserLocation
import app.common.util.ToastUtil
import config.RemoteConfig
import com.blankj.utilcode.util.LanguageUtils
import com.fensaren.data.crm.model.CustomerCoordinate
import com.fensaren.data.crm.model.CustomerDeliveryAddress
import com.fensaren.data.crm.model.CustomerLocation
import com.fensaren.data.crm.repository.CRMRepository
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_crm.R
import kotlinx.coroutines.launch

/**
 * Each private mutableStateOf field below is exposed through a read-only getter, so the UI can
 * observe it but can change it only through the matching setter.
 */
class AddNewAddressViewModel(
    private val crmRepository: CRMRepository
) : ViewModel() {

    private var _contactName by mutableStateOf("")
    val contactName: String
        get() = _contactName
    private var _contactNumber by mutableStateOf("")
    val contactNumber: String
        get() = _contactNumber
    private var _isLoading by mutableStateOf(false)
    val isLoading: Boolean
        get() = _isLoading
    private var _deliveryAddress by mutableStateOf<CustomerDeliveryAddress?>(null)
    val deliveryAddress: CustomerDeliveryAddress?
        get() = _deliveryAddress
    private var _addressId by mutableStateOf("")
    val addressId: String
        get() = _addressId
    private var _detail by mutableStateOf("")
    val detail: String
        get() = _detail
    /**
     * Starts as Loading and becomes Completed only when initFromAddress runs.
     */
    private var _loadState by mutableStateOf(LoadState.Loading)
    val loadState: LoadState
        get() = _loadState
    private var _addressInfo by mutableStateOf(UserLocation())
    internal val addressInfo: UserLocation
        get() = _addressInfo
    private var _site by mutableStateOf("")
    val site get() = _site

    fun confirm(activity: Activity) {
        viewModelScope.launch {
            // A number shorter than 7 characters is rejected. Each failing field shows its own
            // toast, so several messages can appear at once, and nothing is returned to the
            // Activity.
            if (contactName.isEmpty() || contactNumber.isEmpty() || detail.isEmpty() || contactNumber.length < 7) {
                if (contactName.isEmpty()) ToastUtil.showPlainRes(R.string.customer_input_name_tip)
                if (contactNumber.isEmpty()) ToastUtil.showPlainRes(R.string.address_please_enter_valid_telephone)
                if (contactNumber.length < 7) ToastUtil.showPlainRes(R.string.address_please_enter_valid_telephone)
                if (detail.isEmpty()) ToastUtil.showPlainRes(R.string.address_please_fill_in_complete_address)
                return@launch
            }

            // Coordinates, street, city, state, postcode and country come from addressInfo, but
            // detail and site come from their own fields, so map picks and typed details are
            // merged here.
            val coordinate =
                CustomerCoordinate(latitude = addressInfo.lat, longitude = addressInfo.lng)
            val location = CustomerLocation(
                street = addressInfo.streetName,
                city = addressInfo.city,
                coordinate = coordinate,
                state = addressInfo.state,
                postcode = addressInfo.postcode,
                detail = detail,
                site = site,
                country = addressInfo.country
            )
            val address = CustomerDeliveryAddress(
                id = addressId,
                contact_name = contactName,
                contact_number = contactNumber,
                location = location
            )
            // The caller reads the result under the "delivery_address" key, which confirm and
            // delete share.
            val intent = Intent().putExtra("delivery_address", address)
            activity.setResult(RESULT_OK, intent)
            activity.finish()
        }
    }

    fun delete(activity: Activity) {
        viewModelScope.launch {
            // Only the id and the delete flag are set, so the receiver must check delete rather
            // than the contact or location fields.
            val address = CustomerDeliveryAddress(
                id = addressId,
                delete = true,
            )
            val intent = Intent().putExtra("delivery_address", address)
            activity.setResult(RESULT_OK, intent)
            activity.finish()
        }
    }

    fun applySelectedLocation(data: Map<String, Any?>) {
        viewModelScope.launch {
            val userLocation = UserLocation()
            // The map result arrives as untyped maps, so every lookup uses a safe cast and a
            // missing or wrongly typed value never throws.
            var coordinateMap = data["coordinate"] as? Map<String, Any?>
            coordinateMap?.let {
                // A coordinate that is not a Double, such as an integer, falls back to 0.0, which
                // buildMapUrl then treats as unset.
                userLocation.lat = it["latitude"] as? Double ?: 0.0
                userLocation.lng = it["longitude"] as? Double ?: 0.0
            }
            // Without an "address_components" list, the new UserLocation keeps its default street,
            // city, state, country and postcode.
            val addrComponents = data["address_components"] as? List<Map<String, Any?>>
            addrComponents?.let {
                userLocation.streetName = findLongNameByType(it, "route")
                userLocation.city = findLongNameByType(it, "locality")
                userLocation.state = findLongNameByType(it, "administrative_area_level_1")
                userLocation.country = findLongNameByType(it, "country")
                userLocation.postcode = findLongNameByType(it, "postal_code")
            }
            // The whole addressInfo is replaced, so no earlier street or city survives a new pick.
            _addressInfo = userLocation
        }
    }

    private fun findLongNameByType(
        addressComponents: List<Map<String, Any?>>, type: String
    ): String? {
        // The first component whose "types" list contains the type wins. If none matches, or
        // "long_name" is not a String, the result is null.
        return addressComponents.find { ac ->
            (ac["types"] as? List<String>)?.contains(type) == true
        }?.get("long_name") as? String
    }

    fun buildMapUrl(): String {
        var mapUrl = "${RemoteConfig.getWebBaseUrl()}views/map/google_map.html?"
        // The applied language is tried first, then the app context language. "en" is used only
        // when both give no locale.
        val locale = LanguageUtils.getAppliedLanguage() ?: LanguageUtils.getAppContextLanguage()
        val lang = locale?.language ?: "en"
        mapUrl = mapUrl + "lang=" + lang
        // The value is written in base 16 and upper-cased. It has no "#" or "0x" prefix.
        val primaryColor = 0x81C719L.toString(16)
        mapUrl = mapUrl + "&primary_color=" + primaryColor.uppercase()
        // A coordinate of exactly 0.0 counts as unset and is left out. For example, with lat 0.0
        // and lng 12.5, only "&longitude=12.5" is added.
        if (addressInfo.lat != 0.0) {
            mapUrl = mapUrl + "&latitude=" + addressInfo.lat
        }
        if (addressInfo.lng != 0.0) {
            mapUrl = mapUrl + "&longitude=" + addressInfo.lng
        }
        return mapUrl
    }

    fun setContactName(value: String) {
        _contactName = value
    }

    fun setContactNumber(value: String) {
        _contactNumber = value
    }

    fun setLoading(value: Boolean) {
        _isLoading = value
    }

    fun setDeliveryAddress(value: CustomerDeliveryAddress?) {
        _deliveryAddress = value
    }

    fun setAddressId(value: String) {
        _addressId = value
    }

    fun setDetail(value: String) {
        _detail = value
    }

    fun setLoadState(value: LoadState) {
        _loadState = value
    }

    internal fun setAddressInfo(value: UserLocation) {
        _addressInfo = value
    }

    fun setSite(value: String) {
        _site = value
    }

    fun initFromAddress(address: CustomerDeliveryAddress?) {
        // deliveryAddress must be set first, because the next lines read it back through its
        // getter.
        setDeliveryAddress(address)
        setAddressId(address?.id ?: "")
        setContactName(deliveryAddress?.contact_name ?: "")
        setContactNumber(deliveryAddress?.contact_number ?: "")
        setDetail(deliveryAddress?.location?.detail ?: "")
        setSite(value = deliveryAddress?.location?.site ?: "")
        // initAddressInfo
        setAddressInfo(
            UserLocation(
                lat = address?.location?.coordinate?.latitude ?: 0.0,
                lng = address?.location?.coordinate?.longitude ?: 0.0,
                streetName = address?.location?.street ?: "",
                city = address?.location?.city ?: "",
                state = address?.location?.state ?: "",
                country = address?.location?.country ?: "",
                postcode = address?.location?.postcode ?: ""
            )
        )
        // Set last, so the UI leaves Loading only after every field has been filled in.
        setLoadState(LoadState.Completed)
    }

}
