/*
 * Renders an inline image: an image state is remembered from the node's URL and title, and
 * appendImage receives the node, that state and a callback for replacing it.
 */
package me.melvator.markdowneditor.view.inline

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import com.vladsch.flexmark.ast.Image
import com.vladsch.flexmark.util.ast.Node
import me.melvator.markdowneditor.MappedText
import me.melvator.markdowneditor.buildMappedString
import me.melvator.markdowneditor.view.InlineRenderer
import me.melvator.markdowneditor.view.RenderContext

internal class UiImage : InlineRenderer<Image, Node> {
    @Composable
    override fun RenderContext<in Node>.render(
        inlineNode: Image
    ): MappedText {
        return buildMappedString {
            var imageState by rememberImageState(
                inlineNode.url.toString(),
                inlineNode.title.toString()
            )
            // The lambda writes through the same delegate, so appendImage can swap in a new state
            // for later renders.
            appendImage(this, inlineNode, imageState) { newState -> imageState = newState }
        }
    }
}
