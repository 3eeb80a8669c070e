/*
 * Shows a node as its node name between exclamation marks on a cyan paragraph background, as
 * interactive text covering the node's whole source range.
 */
package me.melvator.markdowneditor.view

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextRange

import com.vladsch.flexmark.util.ast.Node

import me.melvator.interactivetext.BoundedBlockTextMapping
import me.melvator.interactivetext.InteractiveText
import me.melvator.markdowneditor.DocumentTheme
import me.melvator.markdowneditor.flexmark.range

class UiUnparsedBlock : BlockRenderer<Node, Node> {
    @Composable
    override fun RenderContext<in Node>.render(block: Node) {
        val text = "!${block.nodeName}!"
        // The whole label maps as one bounded block, so a five-letter name gives visual range 0..7
        // over the full source range.
        InteractiveText(
            id = document.getInteractiveId(block),
            text = text,
            textMapping = BoundedBlockTextMapping(block.range, TextRange(0, text.length)),
            style = DocumentTheme.current.styles.paragraph.copy(background = Color.Cyan),
        )
    }
}
