/*
 * Declares how ranges of shown text turn into source ranges, and gives the simplest case: a run of
 * shown text that stands for a whole source span, which can be replaced as a whole or edited only
 * at its edges.
 */
package me.melvator.interactivetext

import androidx.compose.ui.text.TextRange

/**
 * Maps a range of shown text back to the range of the source that it stands for, so that edits in
 * the shown text become edits of the source.
 */
interface TextMapping {
    // Null when the range is not one that this mapping covers.
    fun toSource(visualRange: TextRange): TextRange?
}

/**
 * The shown text stands for the source range as a whole: any shown characters map to all of it,
 * and a caret maps to its start when at the shown start, else to its end.
 */
class BoundedBlockTextMapping(
    private val sourceRange: TextRange,
    private val visualRange: TextRange,
) : TextMapping {
    override fun toSource(visualRange: TextRange): TextRange? = when {
        // Ranges that reach outside the shown span give null; shown (0, 3) itself is still
        // covered.
        visualRange.min < this.visualRange.min || visualRange.max > this.visualRange.max -> null
        !visualRange.collapsed -> sourceRange
        visualRange.start == this.visualRange.start -> TextRange(sourceRange.min)
        else -> TextRange(sourceRange.max)
    }
}
