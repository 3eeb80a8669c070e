/*
 * Renders an HTML entity node by rendering its child inlines and wrapping the result in a single
 * span with the theme's inline-code style.
 */
package me.melvator.markdowneditor.view.inline

import androidx.compose.runtime.Composable
import com.vladsch.flexmark.ast.HtmlEntity
import com.vladsch.flexmark.util.ast.Node
import me.melvator.markdowneditor.DocumentTheme
import me.melvator.markdowneditor.MappedText
import me.melvator.markdowneditor.buildMappedString
import me.melvator.markdowneditor.view.InlineRenderer
import me.melvator.markdowneditor.view.RenderContext

internal class UiHtmlEntity : InlineRenderer<HtmlEntity, Node> {
    @Composable
    override fun RenderContext<in Node>.render(
        inlineNode: HtmlEntity
    ): MappedText {
        return buildMappedString {
            // Children are rendered first so their own styles and source mapping survive inside
            // the outer span.
            val parsedText = renderInlines(inlineNode.children)
            appendStyled(
                parsedText,
                DocumentTheme.current.styles.inlineCode.toSpanStyle()
            )
        }
    }
}
