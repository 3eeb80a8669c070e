/*
 * Renders a soft line break as a single space whose mapping points back to the break's source
 * characters, so the line break in the source shows as a space.
 */
package me.melvator.markdowneditor.view.inline

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.TextRange
import com.vladsch.flexmark.ast.SoftLineBreak
import com.vladsch.flexmark.util.ast.Node
import me.melvator.markdowneditor.MappedText
import me.melvator.markdowneditor.view.InlineRenderer
import me.melvator.markdowneditor.view.RenderContext
import me.melvator.markdowneditor.view.SequenceTextMapping

internal class UiSoftLineBreak : InlineRenderer<SoftLineBreak, Node> {
    @Composable
    override fun RenderContext<in Node>.render(
        inlineNode: SoftLineBreak
    ): MappedText {
        // Built directly rather than with buildMappedString: the one rendered character, range 0
        // to 1, maps to the node's whole source span.
        return MappedText(
            text = " ",
            mapping = SequenceTextMapping(
                rangeInRendered = TextRange(0, 1),
                rangeInSource = inlineNode.chars,
            )
        )
    }
}
