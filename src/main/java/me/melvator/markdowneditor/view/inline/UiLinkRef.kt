/*
 * Renders a reference-style link: the label is resolved in the document, the resolved URL goes to
 * the current link handlers, and the text is styled as live or dead depending on whether a handler
 * annotated it.
 */
package me.melvator.markdowneditor.view.inline

import androidx.compose.runtime.Composable
import com.vladsch.flexmark.ast.LinkRef
import com.vladsch.flexmark.util.ast.Node
import me.melvator.markdowneditor.DocumentTheme
import me.melvator.markdowneditor.MappedText
import me.melvator.markdowneditor.annotateLinkByHandler
import me.melvator.markdowneditor.buildMappedString
import me.melvator.markdowneditor.linkHandlers
import me.melvator.markdowneditor.view.InlineRenderer
import me.melvator.markdowneditor.view.RenderContext

internal class UiLinkRef : InlineRenderer<LinkRef, Node> {
    @Composable
    override fun RenderContext<in Node>.render(
        inlineNode: LinkRef
    ): MappedText {
        return buildMappedString {
            val linkText = renderInlines(inlineNode.children)
            // Without an explicit label the link text itself names the reference.
            val refName = inlineNode.reference.ifEmpty { inlineNode.text }
            val reference = document.resolveReference(refName.toString())
            // An unresolved label leaves url null, and that null is passed to the handlers as it
            // is, with no default put in its place.
            val url = reference?.url
            val annotatedLinkText = linkText.annotateLinkByHandler(
                url,
                linkHandlers.current
            )
            // Unlike inline links there is no anchor case; text left unchanged by the handlers
            // means the reference cannot be followed and gets the dead-link style.
            val style = if (linkText == annotatedLinkText) {
                DocumentTheme.current.styles.deadLink.toSpanStyle()
            } else {
                DocumentTheme.current.styles.link.toSpanStyle()
            }
            appendStyled(annotatedLinkText, style)
        }
    }
}
