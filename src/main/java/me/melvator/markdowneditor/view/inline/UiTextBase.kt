/*
 * Renders a text-base node by passing its children to the context's renderInlines and returning
 * that result unchanged, adding no style of its own.
 */
package me.melvator.markdowneditor.view.inline

import androidx.compose.runtime.Composable
import com.vladsch.flexmark.ast.TextBase
import com.vladsch.flexmark.util.ast.Node
import me.melvator.markdowneditor.MappedText
import me.melvator.markdowneditor.view.InlineRenderer
import me.melvator.markdowneditor.view.RenderContext

class UiTextBase : InlineRenderer<TextBase, Node> {
    @Composable
    override fun RenderContext<in Node>.render(inlineNode: TextBase): MappedText {
        return renderInlines(inlineNode.children)
    }

}
