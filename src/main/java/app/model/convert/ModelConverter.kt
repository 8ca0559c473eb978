package app.model.convert

import app.model.converted.ConvertedModel

/**
 * Converts a [ModelConverter] to a [ConvertedModel].
 */
class ModelConverter {

    companion object {

        /**
         * JvmStatic exposes this to Java callers as a static call,
         * ModelConverter.toConvertedModel.
         */
        @JvmStatic
        fun toConvertedModel(converter: ModelConverter): ConvertedModel {
            throw NullPointerException()
        }
    }
}
