/*
 * Converts flexmark offsets into Compose text ranges and turns a plain text node into shown text
 * that is mapped onto its source.
 */
package me.melvator.markdowneditor.flexmark

import androidx.compose.ui.text.TextRange
import com.vladsch.flexmark.ast.Text
import com.vladsch.flexmark.util.ast.Node
import com.vladsch.flexmark.util.sequence.BasedSequence
import me.melvator.markdowneditor.MappedText
import me.melvator.markdowneditor.view.SequenceTextMapping

val BasedSequence.range: TextRange get() = TextRange(startOffset, endOffset)

val Node.range: TextRange get() = chars.range

/**
 * Shown offsets match the characters of the node one to one, so for a node at source (4, 8), shown
 * offset 2 maps to 6.
 */
fun Text.text(): MappedText =
    MappedText(chars.toString(), SequenceTextMapping(TextRange(0, chars.length), chars))
