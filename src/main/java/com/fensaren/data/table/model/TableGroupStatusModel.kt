package com.fensaren.data.table.model

/**
 * The status of one table group; no screen reads its content.
 */
class TableGroupStatusModel
