/*
 * Uppercases only a word's first character and leaves the rest as is; an empty word passes through
 * unchanged.
 */
package app.ext

class WordCapitalizer : Function1<String, CharSequence> {
    override fun invoke(word: String): CharSequence {
        return word.replaceFirstChar { c -> c.uppercase() }
    }

}
