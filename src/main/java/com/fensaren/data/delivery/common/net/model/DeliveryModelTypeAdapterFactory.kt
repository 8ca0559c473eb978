/*
 * Reads a call's body as IDeliveryBaseModel<T> (named on IDeliveryBaseModel by @JsonAdapter, so
 * any Gson converter of a Retrofit uses it): the body is read as T and wrapped in a
 * DeliveryResultModel. T = ResponseBody keeps the body's JSON text as it came, for the calls that
 * hand a platform's raw answer on.
 */
package com.fensaren.data.delivery.common.net.model

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.ResponseBody
import okhttp3.ResponseBody.Companion.toResponseBody
import java.lang.reflect.ParameterizedType

class DeliveryModelTypeAdapterFactory : TypeAdapterFactory {
    override fun <T> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
        if (!IDeliveryBaseModel::class.java.isAssignableFrom(type.rawType)) return null
        val dataType = (type.type as? ParameterizedType)?.actualTypeArguments?.firstOrNull() ?: Any::class.java
        val dataAdapter: TypeAdapter<Any?> = if (dataType == ResponseBody::class.java) {
            RawBodyAdapter(gson.getAdapter(JsonElement::class.java))
        } else {
            @Suppress("UNCHECKED_CAST")
            gson.getAdapter(TypeToken.get(dataType)) as TypeAdapter<Any?>
        }
        @Suppress("UNCHECKED_CAST")
        return ModelAdapter(dataAdapter) as TypeAdapter<T>
    }

    private class ModelAdapter(private val dataAdapter: TypeAdapter<Any?>) : TypeAdapter<IDeliveryBaseModel<Any?>>() {
        override fun write(out: JsonWriter, value: IDeliveryBaseModel<Any?>?) {
            dataAdapter.write(out, value?.getResultData())
        }

        override fun read(reader: JsonReader): IDeliveryBaseModel<Any?> = DeliveryResultModel(dataAdapter.read(reader))
    }

    private class RawBodyAdapter(private val jsonAdapter: TypeAdapter<JsonElement>) : TypeAdapter<Any?>() {
        override fun write(out: JsonWriter, value: Any?) {
            val body = value as ResponseBody?
            if (body == null) out.nullValue() else out.jsonValue(body.string())
        }

        override fun read(reader: JsonReader): Any =
            jsonAdapter.read(reader).toString().toResponseBody("application/json; charset=utf-8".toMediaType())
    }
}
