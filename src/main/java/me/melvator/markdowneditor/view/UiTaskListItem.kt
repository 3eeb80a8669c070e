/*
 * Renders a task list item as a row with a bullet, a checkbox and a column of the item's child
 * blocks, all styled from the current document theme. The bullet is interactive text tied to the
 * item's opening marker. Toggling the checkbox does not hold any state of its own: it sends a
 * ReplaceRange edit over the marker suffix's source range to the input handler, and the checkbox
 * always shows whatever block.isItemDoneMarker reports.
 */
package me.melvator.markdowneditor.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material.Checkbox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.TextRange

import com.vladsch.flexmark.ext.gfm.tasklist.TaskListItem
import com.vladsch.flexmark.util.ast.Node

import me.melvator.interactivetext.InteractiveText
import me.melvator.interactivetext.LocalInteractiveInputHandler
import me.melvator.interactivetext.ReplaceRange
import me.melvator.markdowneditor.DocumentTheme
import me.melvator.markdowneditor.flexmark.range

const val LIST_BULLET = "•"

/**
 * The bullet is a composition local defaulting to LIST_BULLET, so an enclosing provider can swap
 * the glyph for every item rendered beneath it.
 */
val LocalListItemBullet = compositionLocalOf { LIST_BULLET }

class UiTaskListItem : BlockRenderer<TaskListItem, Node> {
    @Composable
    override fun RenderContext<in Node>.render(block: TaskListItem) {
        with(DocumentTheme.current.styles) {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // The visual range 0..1, the single bullet character, maps to the opening marker's
                // source sequence.
                InteractiveText(
                    id = document.getInteractiveId(block),
                    text = LocalListItemBullet.current,
                    textMapping = SequenceTextMapping(TextRange(0, 1), block.openingMarker),
                    style = listNumber,
                )
                // Read here during composition because a composition local cannot be read inside
                // the non-composable onCheckedChange lambda.
                val onInput = LocalInteractiveInputHandler.current
                // Checking writes "[X]" over the marker suffix range and unchecking writes "[ ]".
                Checkbox(
                    checked = block.isItemDoneMarker,
                    onCheckedChange = { isChecked ->
                        val markerRange = block.markerSuffix.range
                        val checkboxText = if (isChecked) "[X]" else "[ ]"
                        onInput(ReplaceRange(markerRange, checkboxText))
                    },
                    modifier = taskListCheckbox.modifier,
                )
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    renderBlocks(
                        blocks = block.children,
                    )
                }
            }
        }
    }
}
