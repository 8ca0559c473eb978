/*
 * Shows the customer panel: a capitalised title, the name row and the phone row, laid out in a
 * column with 12 dp between items.
 */
package app.order.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.ext.capitalizeWords
import app.orderlist.cancelinfo.CommonOrderDetailRow
import app.orderlist.cancelinfo.CommonOrderPanelTitle
import com.fensaren.module_order_list.R
import com.fensaren.module_order_list.common.model.OrderCustomerVO

@Composable
fun OrderCustomerInfoView(orderCustomer: OrderCustomerVO?) {
  // With no customer, nothing is emitted, so the panel takes no space.
  if (orderCustomer == null) {
    return
  }
  Column(
    verticalArrangement = Arrangement.spacedBy(12.dp)
  ) {
    CommonOrderPanelTitle(stringResource(R.string.callerid_customer_info).capitalizeWords())
    // The name is passed on unchanged, so a null or empty name reaches the row as it is.
    CommonOrderDetailRow(stringResource(R.string.address_name), orderCustomer.name)
    CommonOrderDetailRow(
      label = stringResource(R.string.address_phone),
      // an empty phone is shown as "-", a missing one stays null
      value = orderCustomer.phone?.ifEmpty { "-" }
    )
  }
}
