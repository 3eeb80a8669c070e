package me.melvator.markdowneditor.view.inline

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import com.vladsch.flexmark.ast.ImageRef
import com.vladsch.flexmark.util.ast.Node
import me.melvator.markdowneditor.MappedText
import me.melvator.markdowneditor.buildMappedString
import me.melvator.markdowneditor.view.InlineRenderer
import me.melvator.markdowneditor.view.RenderContext

internal class UiImageRef : InlineRenderer<ImageRef, Node> {
    @Composable
    override fun RenderContext<in Node>.render(
        inlineNode: ImageRef
    ): MappedText {
        return buildMappedString {
            // The reference label is looked up in the document, so this node carries no URL or
            // title of its own. Without an explicit label the alt text names the reference.
            val reference =
                document.resolveReference(
                    inlineNode.reference.ifEmpty { inlineNode.text }.toString()
                )
            // An unresolved reference renders as an image with no source.
            val url = reference?.url ?: ""
            // A missing title also falls back to empty, so both values passed on are never null.
            val title = reference?.title ?: ""
            var imageState by rememberImageState(
                url,
                title,
            )
            // State updates go back through the delegate, just as in UiImage.
            appendImage(this, inlineNode, imageState) { newState -> imageState = newState }
        }
    }
}
