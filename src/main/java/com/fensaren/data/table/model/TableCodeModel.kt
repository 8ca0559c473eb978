package com.fensaren.data.table.model

/**
 * The code of a table; no screen reads its content.
 */
class TableCodeModel
