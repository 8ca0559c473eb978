/*
 * Hosts the invoice request screen in Compose and passes the intent's InvoiceRequestModel to
 * InvoiceViewModel. The view model's load state selects a loading view, an error view, or the
 * result area. In the result area, a known invoice status shows a one-button notice that closes
 * the screen; otherwise the invoicing form appears.
 */
package com.fensaren.module_crm.invoice

import android.os.Build
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.core.view.WindowCompat
import androidx.lifecycle.lifecycleScope
import app.common.util.StringResourceUtils
import config.RemoteConfig
import app.eventflow.ToastState
import app.invoice.ErrorView
import app.invoice.InvoicingMethodContentView
import com.google.accompanist.insets.ProvideWindowInsets
import com.fensaren.data.crm.model.InvoiceRequestModel
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_common.ui.view.ButtonArrangement
import com.fensaren.module_crm.R
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch
import ui.common.CommonLoadingView
import ui.common.commonDialog

@AndroidEntryPoint
class InvoiceActivity : Hilt_InvoiceActivity() {
    private val viewModel: InvoiceViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Content draws edge to edge; ProvideWindowInsets below supplies the inset values Compose
        // views need to pad around the system bars.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        setExitAnimClose()
        setContent {
            ProvideWindowInsets {
                // Loading and Error get dedicated views; every other load state falls through to
                // the status check.
                when (viewModel.loadState.value) {
                    LoadState.Loading -> CommonLoadingView()
                    LoadState.Error -> ErrorView(
                        onBack = { finish() },
                        onAction = {
                        lifecycleScope.launch {
                            // Inside the coroutine, the page change event for the invoice record
                            // web page is sent before the activity finishes.
                            ToastState.sendPageChangeEvent(
                                mainPage = "web_page",
                                webPage = RemoteConfig.getFullUrl("home/invoice_record")
                            )
                            finish()
                        }
                    })

                    else -> {
                        val status = viewModel.status
                        // Maps the status to a notice: for example, "invoiced" gives the issued
                        // message, while any other value yields an empty string.
                        val msg = when (status) {
                            "voided" -> StringResourceUtils.getTranslatedString(R.string.e_invoice_has_been_rejected)
                            "under_review" -> StringResourceUtils.getTranslatedString(R.string.e_invoice_being_applied)
                            "invoiced" -> StringResourceUtils.getTranslatedString(R.string.e_invoice_has_been_issued)
                            else -> ""
                        }
                        // An empty message means no notice applies, so the invoicing form appears;
                        // confirming or dismissing the notice both close the screen.
                        if (msg.isNotEmpty()) {
                            commonDialog(
                                visible = true,
                                title = StringResourceUtils.getTranslatedString(R.string.print_tips),
                                confirmText = StringResourceUtils.getTranslatedString(R.string.common_get_it),
                                arrangement = ButtonArrangement.Single,
                                onConfirm = { finish() },
                                onDismissRequest = { finish() },
                                message = msg,
                            )
                        } else {
                            InvoicingMethodContentView(
                                viewModel = viewModel,
                                onFinish = { finish() },
                            )
                        }
                    }
                }

            }

        }
        // Called after setContent, so the first frame reflects the view model's initial load
        // state.
        loadInvoiceRequest()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    private fun loadInvoiceRequest() {
        val extras = this.intent

        // API 33 and above use the typed lookup; a missing extra gives null.
        val model = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            extras?.getSerializableExtra("invoice_request", InvoiceRequestModel::class.java)
        } else {
            val value = extras?.getSerializableExtra("invoice_request")
            // This return leaves the method on older APIs, so initData runs only once; a value of
            // any other type passes null.
            return when (value) {
                is InvoiceRequestModel -> {
                    viewModel.initData(value)
                }

                else -> {
                    viewModel.initData(null)
                }
            }
        }

        viewModel.initData(model)
    }
}
