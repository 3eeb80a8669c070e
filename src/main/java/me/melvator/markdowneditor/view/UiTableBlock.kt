/*
 * Draws a parsed Markdown table as a Compose column of equal-width cell rows. render walks the
 * table's sections and passes head and body sections to renderUiTableSection with the header or
 * body cell style. Each row becomes a Row, and each cell becomes an InteractiveText built from the
 * cell's rendered inline content. Nodes of any other kind go to the context's generic renderBlock.
 */
package me.melvator.markdowneditor.view

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import com.vladsch.flexmark.ext.tables.TableBlock
import com.vladsch.flexmark.ext.tables.TableBody
import com.vladsch.flexmark.ext.tables.TableCell
import com.vladsch.flexmark.ext.tables.TableHead
import com.vladsch.flexmark.ext.tables.TableRow
import com.vladsch.flexmark.ext.tables.TableSeparator
import com.vladsch.flexmark.util.ast.Node
import me.melvator.interactivetext.InteractiveText
import me.melvator.interactivetext.UserData
import me.melvator.markdowneditor.BlockStyle
import me.melvator.markdowneditor.DocumentTheme

class UiTableBlock : BlockRenderer<TableBlock, Node> {
    @Composable
    override fun RenderContext<in Node>.render(block: TableBlock) {
        val styles = DocumentTheme.current.styles
        Column(modifier = styles.table.modifier) {
            // Sections are drawn top to bottom in child order, so the header style applies only to
            // rows under a TableHead.
            for (tableSection in block.children) {
                when (tableSection) {
                    is TableHead -> renderUiTableSection(
                        this@render,
                        tableSection,
                        styles.table.headerCellStyle
                    )

                    is TableBody -> renderUiTableSection(
                        this@render,
                        tableSection,
                        styles.table.bodyCellStyle
                    )

                    is TableSeparator -> {
                        // Separator rows are not rendered.
                    }

                    else -> renderBlock(tableSection)
                }
            }
        }
    }

    /**
     * Takes the render context as a parameter because it is not an extension on RenderContext, and
     * reaches renderInlines, renderBlock and the document through it.
     */
    @Composable
    private fun renderUiTableSection(
        renderContext: RenderContext<in Node>,
        tableSection: Node,
        cellStyle: BlockStyle
    ) {
        for (tableRow in tableSection.children) {
            // height(IntrinsicSize.Max) sizes the row to its tallest cell, so each cell's
            // fillMaxHeight stretches to that height. Without it, cells would end at different
            // heights and their cellStyle modifiers would not line up.
            when (tableRow) {
                is TableRow -> Row(modifier = Modifier.height(IntrinsicSize.Max)) {
                    // weight(1f) splits the row width evenly, whatever the content: with three
                    // cells, each gets one third.
                    for (cell in tableRow.children) {
                        when (cell) {
                            is TableCell -> {
                                // The result supplies the text, its text mapping and the inline
                                // content that InteractiveText takes below.
                                val inline = renderContext.renderInlines(cell.children)

                                // The cell node is the source of the interactive id and is also
                                // attached as userData under Node, so an interaction can be traced
                                // back to this cell.
                                InteractiveText(
                                    id = renderContext.document.getInteractiveId(cell),
                                    text = inline.text,
                                    textMapping = inline.textMapping,
                                    style = cellStyle.textStyle.copy(
                                        textAlign = when (cell.alignment) {
                                            // A cell with no explicit alignment falls to Start,
                                            // which follows the layout direction, unlike the fixed
                                            // Left and Right.
                                            TableCell.Alignment.LEFT -> TextAlign.Left
                                            TableCell.Alignment.CENTER -> TextAlign.Center
                                            TableCell.Alignment.RIGHT -> TextAlign.Right
                                            else -> TextAlign.Start
                                        }
                                    ),
                                    modifier = Modifier.fillMaxHeight().weight(1f)
                                        .then(cellStyle.modifier),
                                    inlineContent = inline.inlineContent,
                                    userData = UserData.of(Node::class, cell),
                                    activeAnnotationTags = renderContext.activeAnnotationTags,
                                    handleLinks = renderContext.handleLinks()
                                )
                            }

                            else -> renderContext.renderBlock(cell)
                        }
                    }
                }

                else -> renderContext.renderBlock(tableRow)
            }
        }
    }
}
