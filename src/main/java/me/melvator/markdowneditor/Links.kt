/*
 * Ties link URLs to the handlers that open them. A URL is marked on its text with the tag of the
 * first handler that accepts it, and on a tap that tag leads back to the same handler.
 */
package me.melvator.markdowneditor

import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.text.buildAnnotatedString
import com.vladsch.flexmark.ast.Link

/** Follows the links whose URLs it accepts; its tag marks the link text that it annotated. */
class LinkHandler(val tag: String, val accepts: (String) -> Boolean, val open: (String) -> Unit)

val linkHandlers = compositionLocalOf { emptyList<LinkHandler>() }

/**
 * True for a scheme prefix such as "https:", and false for "foo" or "#top".
 */
internal fun hasScheme(url: String) = Regex("^[a-zA-Z][a-zA-Z0-9+.-]*:").containsMatchIn(url)

/**
 * The text annotated with the URL under the tag of the first handler that accepts it, else this.
 */
fun MappedText.annotateLinkByHandler(url: String?, handlers: List<LinkHandler>): MappedText {
    // With a null URL no handler is asked, which also keeps url!! below from ever seeing null.
    val handler = handlers.firstOrNull { url != null && it.accepts(url) } ?: return this
    return copy(text = buildAnnotatedString {
        append(text)
        // The annotation spans the whole text, so a tap anywhere on it follows the link.
        addStringAnnotation(handler.tag, url!!, 0, text.length)
    })
}

val Link.isAnchor: Boolean get() = url.startsWith("#")
