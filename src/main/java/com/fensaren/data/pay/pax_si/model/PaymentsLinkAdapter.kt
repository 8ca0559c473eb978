/*
 * Converts PaymentsLink to and from JSON as its integer value, and maps JSON null to Kotlin null
 * in both directions.
 */
package com.fensaren.data.pay.pax_si.model

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

class PaymentsLinkAdapter : TypeAdapter<PaymentsLink>() {
    override fun read(`in`: JsonReader): PaymentsLink? {
        val jsonToken = `in`.peek()
        return if (jsonToken != JsonToken.NULL) {
            val value = `in`.nextInt()
            // Searches all constants in order; an integer that matches no constant throws instead
            // of returning null.
            PaymentsLink.values().find { it.value == value }
                ?: throw IllegalArgumentException("Unknown PaymentsLink value: $value")
        } else {
            // The null token has to be consumed so the reader moves past it.
            `in`.nextNull()
            null
        }
    }

    override fun write(out: JsonWriter, value: PaymentsLink?) {
        if (value == null) {
            out.nullValue()
        } else {
            out.value(value.value)
        }
    }
}
