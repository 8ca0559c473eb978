/*
 * Holds the invoice form's editable values as Compose state, so composables that read them
 * recompose when they change. Text fields start empty, the text size starts at 12 and the country
 * starts at a fixed name. The dialog flag starts false, and both rectangles start zero-sized at
 * the origin.
 */
package app.invoice

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Rect

class InvoiceFormState {
    val recipientName = mutableStateOf("")
    val recipientTin = mutableStateOf("")
    val eInvoiceCode = mutableStateOf("")
    val eInvoiceUuid = mutableStateOf("")
    val stateIndex = mutableStateOf(0)
    val taxNumber = mutableStateOf("")
    val textSize = mutableStateOf(12)
    val addressLine1 = mutableStateOf("")
    val addressLine2 = mutableStateOf("")
    val addressLine3 = mutableStateOf("")
    val postcode = mutableStateOf("")
    val city = mutableStateOf("")
    val phoneNumber = mutableStateOf("")
    val email = mutableStateOf("")
    val country = mutableStateOf("Malaysia")
    val buyerTitle = mutableStateOf("")
    val invoiceDate = mutableStateOf("")
    val remark = mutableStateOf("")
    val companyName = mutableStateOf("")
    val displayName = mutableStateOf("")
    val registrationNo = mutableStateOf("")
    /**
     * Unlike the fields above, these three use property delegation, so callers read and assign
     * them directly instead of going through .value.
     */
    var dialogVisible by mutableStateOf(false)
    /**
     * Both rectangles stay empty at the origin until some code assigns real bounds.
     */
    var anchorBounds by mutableStateOf(Rect(0f, 0f, 0f, 0f))
    var tipBounds by mutableStateOf(Rect(0f, 0f, 0f, 0f))
}
