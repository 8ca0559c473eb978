package com.fensaren.module_crm.nfc

import android.content.Context
import android.nfc.NfcAdapter
import androidx.annotation.StringRes
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import com.fensaren.module_crm.R

/**
 * State of the NFC card-reading page: whether the device has an NFC reader and whether it is on,
 * and the failure dialog (NfcFailedDialog) with the message it shows.
 */
class NfcScanViewModel : ViewModel() {
    private val dialogShown = mutableStateOf(false)
    private val messageRes = mutableStateOf(R.string.card_reading_failed)
    private var nfcSupported = false
    private var nfcEnabled = false

    fun isDialogShown(): Boolean = dialogShown.value

    fun setDialogShown(shown: Boolean) {
        dialogShown.value = shown
    }

    @StringRes
    fun messageResId(): Int = messageRes.value

    fun isNfcSupported(): Boolean = nfcSupported

    fun isNfcEnabled(): Boolean = nfcEnabled

    /**
     * Reads the device's NFC state. Without a reader, or with NFC turned off, the failure dialog
     * says so and false is returned: no card can be read.
     */
    fun checkNfc(context: Context): Boolean {
        val adapter = NfcAdapter.getDefaultAdapter(context)
        nfcSupported = adapter != null
        nfcEnabled = adapter?.isEnabled == true
        when {
            !nfcSupported -> showFailure(R.string.nfc_not_supported)
            !nfcEnabled -> showFailure(R.string.nfc_disabled)
        }
        return nfcSupported && nfcEnabled
    }

    /** A card's number as the CRM stores it: its NFC id in upper-case hex ("04A1B2C3"). */
    fun cardNumberOf(tagId: ByteArray?): String =
        tagId?.joinToString("") { "%02X".format(it.toInt() and 0xFF) }.orEmpty()

    fun showFailure(@StringRes message: Int) {
        messageRes.value = message
        dialogShown.value = true
    }
}
