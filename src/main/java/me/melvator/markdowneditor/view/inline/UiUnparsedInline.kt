/*
 * Accepts any node type and renders its children through the render context, then appends them as
 * one run in the theme's paragraph style with a red background.
 */
package me.melvator.markdowneditor.view.inline

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.vladsch.flexmark.util.ast.Node
import me.melvator.markdowneditor.DocumentTheme
import me.melvator.markdowneditor.MappedText
import me.melvator.markdowneditor.view.InlineRenderer
import me.melvator.markdowneditor.view.RenderContext

class UiUnparsedInline : InlineRenderer<Node, Node> {
    @Composable
    override fun RenderContext<in Node>.render(inlineNode: Node): MappedText {
        val builder = MappedText.Builder()
        val parsedText = renderInlines(inlineNode.children)
        val style = DocumentTheme.current.styles.paragraph
        // Copy keeps every other paragraph span attribute and only replaces the background with
        // red.
        builder.appendStyled(
            parsedText, style.toSpanStyle().copy(background = Color.Red)
        )
        return builder.mappedText
    }

}
