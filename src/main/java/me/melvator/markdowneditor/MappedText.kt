/*
 * Builds shown text out of pieces and keeps, for each piece, where it came from in the source. The
 * builder appends the text of a piece, records the shown range of the piece with its mapping
 * shifted to that range, and merges its inline content. The finished MappedText maps any range
 * that lies within one piece through the mapping of that piece.
 */
package me.melvator.markdowneditor

import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextRange
import me.melvator.interactivetext.TextMapping
import me.melvator.markdowneditor.view.visuallyOffset

/** Shown text with its mapping back to the source and the inline content that it names. */
data class MappedText(
    val text: AnnotatedString,
    val textMapping: TextMapping,
    val inlineContent: Map<String, InlineTextContent> = emptyMap(),
) {
    /**
     * A plain string with no inline content.
     */
    constructor(text: String, mapping: TextMapping) : this(AnnotatedString(text), mapping)

    class Builder {
        private val text = AnnotatedString.Builder()
        private val pieces = mutableListOf<Pair<TextRange, TextMapping>>()
        private val inlineContent = mutableMapOf<String, InlineTextContent>()

        // Each piece's mapping is shifted past the text shown before it.
        fun append(mappedText: MappedText) {
            val start = text.length
            text.append(mappedText.text)
            pieces += TextRange(start, text.length) to mappedText.textMapping.visuallyOffset(start)
            inlineContent += mappedText.inlineContent
        }

        // The style spans just the appended piece, from its start to the new end.
        fun appendStyled(mappedText: MappedText, style: SpanStyle) {
            val start = text.length
            append(mappedText)
            text.addStyle(style, start, text.length)
        }

        // Each read copies the pieces and the inline content, so later appends do not change a
        // MappedText already taken.
        val mappedText: MappedText
            get() = MappedText(
                text.toAnnotatedString(),
                PieceTextMapping(pieces.toList()),
                inlineContent.toMap(),
            )
    }
}

/** A range maps through the first piece that covers it, so a caret between two takes the first. */
private class PieceTextMapping(
    private val pieces: List<Pair<TextRange, TextMapping>>,
) : TextMapping {
    /**
     * Example: pieces "ab" at (0, 2) and "xyz" at (2, 5); (3, 5) maps through the second piece,
     * while (1, 3) spans both and gives null.
     */
    override fun toSource(visualRange: TextRange): TextRange? = pieces
        .firstOrNull { (range) -> visualRange.min >= range.min && visualRange.max <= range.max }
        ?.second?.toSource(visualRange)
}

inline fun buildMappedString(build: MappedText.Builder.() -> Unit): MappedText =
    MappedText.Builder().apply(build).mappedText
