/*
 * A buyer's taxpayer details for an e-invoice, kept in the customer's taxpayer_info_list.
 */
package com.fensaren.data.crm.model

import java.io.Serializable

data class TaxpayerInfoModel(
    var contact_number: String? = null,
    var name: String? = null,
    var email: String? = null,
    var id_type: String? = null,
    var tin: String? = null,
    var remark: String? = null,
    var id_doc_no: String? = null,
    var trn_list: List<TaxpayerInfoTrnModel>? = null,
    var address: TaxpayerInfoAddressModel? = null,
) : Serializable
