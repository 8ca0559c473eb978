package com.fensaren.data.table.model

/**
 * How many tables are in one status; no screen reads its content.
 */
class TableStatusModel
