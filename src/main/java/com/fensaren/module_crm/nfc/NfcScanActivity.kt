package com.fensaren.module_crm.nfc

import android.nfc.NfcAdapter
import android.nfc.Tag
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.alibaba.android.arouter.facade.annotation.Route
import com.fensaren.module_crm.CRMViewModel
import com.fensaren.module_crm.R
import dagger.hilt.android.AndroidEntryPoint
import nfc.failed.NfcFailedDialog
import theme.AppColors2
import theme.AppTypography

/**
 * Reads a member card through the device's NFC reader (CrmNavigator.navigateToNfcScan opens it
 * with the CRM page's channel name). The card's id goes to CRMViewModel.readCustomerDetail under
 * that channel; the page closes once it is read, and shows NfcFailedDialog when NFC is missing or
 * off or the card belongs to no customer.
 */
@Route(path = "/module_crm/nfc_scan_page")
@AndroidEntryPoint
class NfcScanActivity : Hilt_NfcScanActivity() {

    private val viewModel: NfcScanViewModel by viewModels()
    private val crmViewModel: CRMViewModel by viewModels()

    private val channelName: String
        get() = intent?.getStringExtra("channel_name").orEmpty()

    /** Called on the reader's thread for each card held to it while the page is in front. */
    private val readerCallback = NfcAdapter.ReaderCallback { tag -> runOnUiThread { onCardRead(tag) } }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text(
                    text = stringResource(R.string.card_please_put_card_on_card_reader),
                    style = AppTypography.title().copy(color = AppColors2.textPrimary())
                )
                NfcFailedDialog(onFinish = { finish() })
            }
        }
    }

    override fun onResume() {
        super.onResume()
        if (viewModel.checkNfc(this)) {
            NfcAdapter.getDefaultAdapter(this)?.enableReaderMode(
                this,
                readerCallback,
                NfcAdapter.FLAG_READER_NFC_A or NfcAdapter.FLAG_READER_NFC_B or NfcAdapter.FLAG_READER_NFC_F or NfcAdapter.FLAG_READER_NFC_V,
                null
            )
        }
    }

    override fun onPause() {
        NfcAdapter.getDefaultAdapter(this)?.disableReaderMode(this)
        super.onPause()
    }

    fun onCardRead(tag: Tag) {
        val cardNumber = viewModel.cardNumberOf(tag.id)
        if (cardNumber.isEmpty()) {
            viewModel.showFailure(R.string.card_reading_failed)
            return
        }
        crmViewModel.readCustomerDetail(channelName, cardNumber) { found ->
            if (found) finish() else viewModel.showFailure(R.string.card_not_found)
        }
    }
}
