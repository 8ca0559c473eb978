/*
 * Hands Gson the TaxInfo type that TaxInfoConverter.fromJson reads JSON into.
 */
package app.converter

import com.google.gson.reflect.TypeToken
import com.fensaren.export_db.entity.TaxInfo

class TaxInfoTypeToken: TypeToken<TaxInfo>()
