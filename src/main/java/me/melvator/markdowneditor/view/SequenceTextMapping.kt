/*
 * Maps shown ranges onto a run of source characters that the shown text copies.
 */
package me.melvator.markdowneditor.view

import androidx.compose.ui.text.TextRange
import com.vladsch.flexmark.util.sequence.BasedSequence
import me.melvator.interactivetext.TextMapping

/**
 * Shown offsets map one to one onto the source from its start, clamped to its end where the
 * shown text is the longer.
 */
class SequenceTextMapping(
    private val rangeInRendered: TextRange,
    private val rangeInSource: BasedSequence,
) : TextMapping {
    override fun toSource(visualRange: TextRange): TextRange? {
        // Shown offsets are absolute, so rangeInRendered.min is subtracted. With shown (0, 5) over
        // source 2 to 5, (1, 2) gives (3, 4), (2, 5) gives (4, 5) once 7 is clamped, and (4, 6)
        // gives null.
        if (visualRange.min < rangeInRendered.min || visualRange.max > rangeInRendered.max) {
            return null
        }
        fun map(offset: Int) = (rangeInSource.startOffset + offset - rangeInRendered.min)
            .coerceAtMost(rangeInSource.endOffset)
        // Start and end are mapped separately, which keeps the direction of a range.
        return TextRange(map(visualRange.start), map(visualRange.end))
    }
}
