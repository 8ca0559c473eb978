package app.converter

import com.fensaren.export_db.entity.PrintProductScope

/**
 * Stores a List<PrintProductScope> column as JSON through the inherited toJsonString.
 */
class PrintProductScopeListConverter: BaseJsonConverter<List<PrintProductScope>>()
