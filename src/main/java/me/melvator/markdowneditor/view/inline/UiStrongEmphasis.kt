/*
 * Renders a strong-emphasis node as mapped text: its child inlines are rendered through the render
 * context, then appended as one run styled with the current theme's strong style.
 */
package me.melvator.markdowneditor.view.inline

import androidx.compose.runtime.Composable
import com.vladsch.flexmark.ast.StrongEmphasis
import com.vladsch.flexmark.util.ast.Node
import me.melvator.markdowneditor.DocumentTheme
import me.melvator.markdowneditor.MappedText
import me.melvator.markdowneditor.view.InlineRenderer
import me.melvator.markdowneditor.view.RenderContext

class UiStrongEmphasis : InlineRenderer<StrongEmphasis, Node> {
    @Composable
    override fun RenderContext<in Node>.render(inlineNode: StrongEmphasis): MappedText {
        val builder = MappedText.Builder()
        // Nested inlines are rendered first, so the strong style is applied to their finished
        // text.
        val parsedText = renderInlines(inlineNode.children)
        builder.appendStyled(parsedText, DocumentTheme.current.styles.strong.toSpanStyle())
        return builder.mappedText
    }

}
