/*
 * Renders strikethrough text by rendering the node's child inlines and wrapping them in the
 * theme's strikethrough span style.
 */
package me.melvator.markdowneditor.view.inline

import androidx.compose.runtime.Composable
import com.vladsch.flexmark.ext.gfm.strikethrough.Strikethrough
import com.vladsch.flexmark.util.ast.Node
import me.melvator.markdowneditor.DocumentTheme
import me.melvator.markdowneditor.MappedText
import me.melvator.markdowneditor.buildMappedString
import me.melvator.markdowneditor.view.InlineRenderer
import me.melvator.markdowneditor.view.RenderContext

internal class UiStrikethrough : InlineRenderer<Strikethrough, Node> {
    @Composable
    override fun RenderContext<in Node>.render(
        inlineNode: Strikethrough
    ): MappedText {
        return buildMappedString {
            // Children are rendered with their own styles first, then the whole run receives the
            // strikethrough style.
            val parsedText = renderInlines(inlineNode.children)
            appendStyled(
                parsedText,
                DocumentTheme.current.styles.strikethrough.toSpanStyle()
            )
        }
    }
}
