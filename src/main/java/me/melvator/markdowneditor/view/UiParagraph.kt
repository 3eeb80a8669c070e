/*
 * Draws a markdown paragraph as one interactive text. Its inline children are first turned into a
 * single text, with a text mapping and inline content, which are then passed on together.
 */
package me.melvator.markdowneditor.view

import androidx.compose.runtime.Composable

import com.vladsch.flexmark.ast.Paragraph
import com.vladsch.flexmark.util.ast.Node

import me.melvator.interactivetext.InteractiveText
import me.melvator.interactivetext.UserData
import me.melvator.markdowneditor.DocumentTheme

class UiParagraph : BlockRenderer<Paragraph, Node> {

    @Composable
    override fun RenderContext<in Node>.render(block: Paragraph) {

        // The text, mapping and inline content used below all come from this one call on the
        // paragraph's children.
        val inlines = renderInlines(block.children)

        InteractiveText(
            id = document.getInteractiveId(block),
            text = inlines.text,
            textMapping = inlines.textMapping,
            style = DocumentTheme.current.styles.paragraph,
            inlineContent = inlines.inlineContent,
            userData = UserData.of(Node::class, block),
            activeAnnotationTags = activeAnnotationTags,
            handleLinks = handleLinks()
        )
    }

}
