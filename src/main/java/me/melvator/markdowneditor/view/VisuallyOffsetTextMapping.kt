/*
 * Wraps a TextMapping for text that is displayed after visualOffset other characters, shifting
 * visual ranges back by that offset before delegating.
 */
package me.melvator.markdowneditor.view

import androidx.compose.ui.text.TextRange
import me.melvator.interactivetext.TextMapping
import me.melvator.markdowneditor.MappedText

/**
 * Offsets add up instead of nesting wrappers: offsetting by 2 and then by 3 gives one wrapper with
 * offset 5 around the inner mapping.
 */
fun TextMapping.visuallyOffset(
    offset: Int,
): TextMapping =
    if (this is VisuallyOffsetTextMapping) {
        VisuallyOffsetTextMapping(
            textMapping = textMapping,
            visualOffset = this.visualOffset + offset,
        )
    } else {
        VisuallyOffsetTextMapping(
            textMapping = this,
            visualOffset = offset,
        )
    }

fun MappedText.visuallyOffset(
    offset: Int,
): MappedText =
    copy(
        textMapping = textMapping.visuallyOffset(offset),
    )

/** A mapping for text that is shown after visualOffset other characters. */
class VisuallyOffsetTextMapping(
    val textMapping: TextMapping,
    val visualOffset: Int,
) : TextMapping {
    // With offset 2, visual range 5..8 becomes 3..6 for the inner mapping, and its null result is
    // returned unchanged.
    override fun toSource(visualRange: TextRange): TextRange? = textMapping.toSource(
        TextRange(visualRange.start - visualOffset, visualRange.end - visualOffset)
    )
}
