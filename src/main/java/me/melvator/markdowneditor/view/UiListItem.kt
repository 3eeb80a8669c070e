/*
 * Draws a markdown list item as a row: the bullet on the left, and the item's child blocks stacked
 * in a column on the right, aligned to the top. The bullet is an interactive text whose range maps
 * onto the item's opening marker in the source, so the bullet stays linked to that marker.
 */
package me.melvator.markdowneditor.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.TextRange

import com.vladsch.flexmark.ast.ListItem
import com.vladsch.flexmark.util.ast.Node

import me.melvator.interactivetext.InteractiveText
import me.melvator.markdowneditor.DocumentTheme

class UiListItem : BlockRenderer<ListItem, Node> {

    @Composable
    override fun RenderContext<in Node>.render(block: ListItem) {

        // The bullet string comes from the surrounding composition, so this renderer never chooses
        // the symbol or number itself.
        val bullet = LocalListItemBullet.current

        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {

            InteractiveText(
                id = document.getInteractiveId(block),
                text = bullet,
                textMapping = SequenceTextMapping(TextRange(0, bullet.length), block.openingMarker),
                style = DocumentTheme.current.styles.listNumber,
            )

            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                renderBlocks(block.children)
            }
        }
    }

}
