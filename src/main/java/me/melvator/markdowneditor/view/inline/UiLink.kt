/*
 * Renders a link by passing its rendered child inlines and URL to the current link handlers, then
 * styling the result by outcome: anchors get the anchor style, text no handler changed gets the
 * dead-link style, and everything else gets the link style.
 */
package me.melvator.markdowneditor.view.inline

import androidx.compose.runtime.Composable
import com.vladsch.flexmark.ast.Link
import com.vladsch.flexmark.util.ast.Node
import me.melvator.markdowneditor.DocumentTheme
import me.melvator.markdowneditor.MappedText
import me.melvator.markdowneditor.annotateLinkByHandler
import me.melvator.markdowneditor.buildMappedString
import me.melvator.markdowneditor.isAnchor
import me.melvator.markdowneditor.linkHandlers
import me.melvator.markdowneditor.view.InlineRenderer
import me.melvator.markdowneditor.view.RenderContext

internal class UiLink : InlineRenderer<Link, Node> {
    @Composable
    override fun RenderContext<in Node>.render(
        inlineNode: Link
    ): MappedText {
        return buildMappedString {
            val url: String = inlineNode.url.toString()
            val linkText = renderInlines(inlineNode.children)
            // The annotated text is compared with the plain text below, so an unchanged result
            // means no handler took the URL.
            val annotatedLinkText = linkText.annotateLinkByHandler(url, linkHandlers.current)
            // No handler annotated the text, so the link cannot be followed.
            val style = when {
                // Anchors are tested first, so an anchor keeps the anchor style even when no
                // handler annotated it.
                inlineNode.isAnchor -> DocumentTheme.current.styles.inlineAnchor.toSpanStyle()
                linkText == annotatedLinkText -> DocumentTheme.current.styles.deadLink.toSpanStyle()
                else -> DocumentTheme.current.styles.link.toSpanStyle()
            }
            appendStyled(annotatedLinkText, style)
        }
    }
}
