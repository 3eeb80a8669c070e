/*
 * Renders a plain text leaf node by returning its text as mapped text directly, with no builder,
 * styling or recursion into children.
 */
package me.melvator.markdowneditor.view.inline

import androidx.compose.runtime.Composable
import com.vladsch.flexmark.ast.Text
import com.vladsch.flexmark.util.ast.Node
import me.melvator.markdowneditor.MappedText
import me.melvator.markdowneditor.flexmark.text
import me.melvator.markdowneditor.view.InlineRenderer
import me.melvator.markdowneditor.view.RenderContext

class UiText : InlineRenderer<Text, Node> {
    @Composable
    override fun RenderContext<in Node>.render(inlineNode: Text): MappedText {
        return inlineNode.text()
    }

}
