/*
 * Renders the items of a list one after another, and gives each item the bullet it shows through a
 * composition local.
 */
package me.melvator.markdowneditor.view

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import com.vladsch.flexmark.ast.ListBlock
import com.vladsch.flexmark.ast.OrderedList
import com.vladsch.flexmark.util.ast.Node

class UiListBlock : BlockRenderer<ListBlock, Node> {
    @Composable
    override fun RenderContext<in Node>.render(block: ListBlock) {
        // Every list provides its own bullet, so an item does not take the number of an outer list.
        block.children.forEachIndexed { index, item ->
            val bullet = if (block is OrderedList) "${block.startNumber + index}." else LIST_BULLET
            CompositionLocalProvider(LocalListItemBullet provides bullet) {
                renderBlock(item)
            }
        }
    }
}
