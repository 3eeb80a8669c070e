/*
 * Holds the look of the rendered document: text styles for inline kinds, border and cell styles
 * for tables, and a style for task checkboxes, all gathered in one theme that composables read
 * through a static composition local. The defaults give 16 sp body text, bold table header cells,
 * monospace code on a light gray background, blue underlined links and gray dead links.
 */
package me.melvator.markdowneditor

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * A text style paired with the modifier for the container of the block.
 */
class BlockStyle(val textStyle: TextStyle = TextStyle.Default, val modifier: Modifier = Modifier)

class TableStyle(
    val modifier: Modifier = Modifier.border(1.dp, Color.Gray),
    val headerCellStyle: BlockStyle = BlockStyle(
        TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Bold),
        Modifier.border(1.dp, Color.Gray).padding(4.dp),
    ),
    val bodyCellStyle: BlockStyle = BlockStyle(
        TextStyle(fontSize = 16.sp),
        Modifier.border(1.dp, Color.Gray).padding(4.dp),
    ),
)

/**
 * listNumber defaults to whatever paragraph is given, so overriding paragraph alone also changes
 * the style of list numbers.
 */
class DocumentStyles(
    val paragraph: TextStyle = TextStyle(fontSize = 16.sp),
    val listNumber: TextStyle = paragraph,
    val inlineCode: TextStyle = TextStyle(
        fontFamily = FontFamily.Monospace,
        background = Color(0xFFEEEEEE),
    ),
    val strong: TextStyle = TextStyle(fontWeight = FontWeight.Bold),
    val strikethrough: TextStyle = TextStyle(textDecoration = TextDecoration.LineThrough),
    val link: TextStyle = TextStyle(color = Color.Blue, textDecoration = TextDecoration.Underline),
    val deadLink: TextStyle = TextStyle(color = Color.Gray),
    val inlineAnchor: TextStyle = TextStyle(color = Color(0xFF008080)),
    val table: TableStyle = TableStyle(),
    val taskListCheckbox: BlockStyle = BlockStyle(),
)

class DocumentTheme(val styles: DocumentStyles = DocumentStyles()) {
    /**
     * The local is static, so providing a different theme recomposes everything under the provider
     * instead of tracking single reads.
     */
    companion object {
        /**
         * Read-only, so the getter only reads the local and adds no groups to the composition.
         */
        val current: DocumentTheme
            @Composable @ReadOnlyComposable get() = LocalDocumentTheme.current
    }
}

// An embedding program may provide its own theme around the editor.
val LocalDocumentTheme = staticCompositionLocalOf { DocumentTheme() }
