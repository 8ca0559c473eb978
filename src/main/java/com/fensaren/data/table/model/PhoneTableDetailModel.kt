package com.fensaren.data.table.model

/**
 * The detail of a table as the phone layout shows it; no screen reads its content.
 */
class PhoneTableDetailModel
