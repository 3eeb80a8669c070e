/*
 * Connects parsing, rendering and editing. The source is parsed into a document, its blocks are
 * rendered with the given link handlers, and every edit that an interactive text reports is
 * applied to a copy of the source, which is then passed on whole.
 */
package me.melvator.markdowneditor

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import com.vladsch.flexmark.util.ast.Node
import me.melvator.interactivetext.LocalInteractiveInputHandler
import me.melvator.markdowneditor.view.RenderContext

/**
 * Shows the markdown source as a document and turns what the user does there into a new source
 * for onSourceChange.
 */
@Composable
fun MarkdownEditor(
    source: String,
    onSourceChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    linkHandlers: List<LinkHandler> = listOf(
        LinkHandler("url", ::hasScheme, LocalUriHandler.current::openUri),
    ),
) {
    // The source is parsed again only when it changes, so onSourceChange has to feed the new
    // source back before any edit shows.
    val document = remember(source) { MarkdownDocument(source) }
    // Keys pressed before the next composition edit what the earlier ones made, not the old source.
    val editedSource = remember(source) { StringBuilder(source) }
    // The composition local is named in full because the parameter linkHandlers hides it.
    CompositionLocalProvider(
        me.melvator.markdowneditor.linkHandlers provides linkHandlers,
        LocalInteractiveInputHandler provides { edit ->
            editedSource.replace(edit.range.min, edit.range.max, edit.text)
            // Example: source "ab" and an edit of (1, 1) with "x" send "axb".
            onSourceChange(editedSource.toString())
        },
    ) {
        Column(modifier.verticalScroll(rememberScrollState())) {
            // Only the children of the root are rendered, and each one picks its renderer by
            // class.
            RenderContext<Node>(document, linkHandlers).renderBlocks(document.root.children)
        }
    }
}
