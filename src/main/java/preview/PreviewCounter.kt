package preview

import androidx.compose.ui.tooling.preview.PreviewParameterProvider

/**
 * Counts the entries of a preview parameter provider. The type parameter T is never used.
 */
class PreviewCounter <T> {
    companion object {
        /**
         * Walks the whole values sequence, so a provider with an endless sequence never returns.
         */
        fun countValues(provider: PreviewParameterProvider<*>): Int {
            return provider.values.count()
        }

        fun countPreviewValues(provider: PreviewParameterProvider<*>): Int {
            return countValues(provider)
        }
    }
}
