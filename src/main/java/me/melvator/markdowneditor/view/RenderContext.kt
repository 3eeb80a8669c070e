/*
 * Dispatches markdown nodes to renderers by class. Blocks render as composables, while inline
 * nodes render into MappedText that their block joins into one text. A RenderContext carries the
 * document and the link handlers to every renderer, and the two private maps pick the renderer by
 * walking up the superclasses of a node until one matches. The context also gives interactive
 * texts the set of link tags to react to and the callback that opens a tapped link.
 */
package me.melvator.markdowneditor.view

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.AnnotatedString
import com.vladsch.flexmark.ast.HtmlEntity
import com.vladsch.flexmark.ast.Image
import com.vladsch.flexmark.ast.ImageRef
import com.vladsch.flexmark.ast.Link
import com.vladsch.flexmark.ast.LinkRef
import com.vladsch.flexmark.ast.ListBlock
import com.vladsch.flexmark.ast.ListItem
import com.vladsch.flexmark.ast.Paragraph
import com.vladsch.flexmark.ast.SoftLineBreak
import com.vladsch.flexmark.ast.StrongEmphasis
import com.vladsch.flexmark.ast.Text
import com.vladsch.flexmark.ast.TextBase
import com.vladsch.flexmark.ext.gfm.strikethrough.Strikethrough
import com.vladsch.flexmark.ext.gfm.tasklist.TaskListItem
import com.vladsch.flexmark.ext.tables.TableBlock
import com.vladsch.flexmark.util.ast.Node
import me.melvator.markdowneditor.LinkHandler
import me.melvator.markdowneditor.MappedText
import me.melvator.markdowneditor.MarkdownDocument
import me.melvator.markdowneditor.buildMappedString
import me.melvator.markdowneditor.view.inline.UiHtmlEntity
import me.melvator.markdowneditor.view.inline.UiImage
import me.melvator.markdowneditor.view.inline.UiImageRef
import me.melvator.markdowneditor.view.inline.UiLink
import me.melvator.markdowneditor.view.inline.UiLinkRef
import me.melvator.markdowneditor.view.inline.UiSoftLineBreak
import me.melvator.markdowneditor.view.inline.UiStrikethrough
import me.melvator.markdowneditor.view.inline.UiStrongEmphasis
import me.melvator.markdowneditor.view.inline.UiText
import me.melvator.markdowneditor.view.inline.UiTextBase
import me.melvator.markdowneditor.view.inline.UiUnparsedInline

/**
 * A block renderer draws its node directly; renderers are extension functions on the context so
 * that they can recurse through renderBlock and renderInlines.
 */
interface BlockRenderer<T, C> {
    @Composable
    fun RenderContext<in C>.render(block: T)
}

/**
 * An inline renderer returns its shown text and its mapping instead of drawing, so that the
 * enclosing block can join the pieces.
 */
interface InlineRenderer<T, C> {
    @Composable
    fun RenderContext<in C>.render(inlineNode: T): MappedText
}

// Node's own renderers take every node whose class has none nearer.
private val blockRenderers: Map<Class<*>, BlockRenderer<*, Node>> = mapOf(
    Node::class.java to UiUnparsedBlock(),
    Paragraph::class.java to UiParagraph(),
    ListBlock::class.java to UiListBlock(),
    ListItem::class.java to UiListItem(),
    TaskListItem::class.java to UiTaskListItem(),
    TableBlock::class.java to UiTableBlock(),
)

/**
 * Classes missing here fall back along their superclasses, as blocks do, and the walk ends at
 * Node.
 */
private val inlineRenderers: Map<Class<*>, InlineRenderer<*, Node>> = mapOf(
    Node::class.java to UiUnparsedInline(),
    Text::class.java to UiText(),
    TextBase::class.java to UiTextBase(),
    StrongEmphasis::class.java to UiStrongEmphasis(),
    Strikethrough::class.java to UiStrikethrough(),
    HtmlEntity::class.java to UiHtmlEntity(),
    SoftLineBreak::class.java to UiSoftLineBreak(),
    Link::class.java to UiLink(),
    LinkRef::class.java to UiLinkRef(),
    Image::class.java to UiImage(),
    ImageRef::class.java to UiImageRef(),
)

/**
 * A TaskListItem stops at its own entry, and a class with no entry of its own climbs until it
 * finds one. The node must not be null, and a class outside the hierarchy of Node finds no entry
 * and throws.
 */
private fun <R> Map<Class<*>, R>.forNode(node: Any?): R =
    generateSequence<Class<*>>(node!!.javaClass) { it.superclass }.firstNotNullOf { this[it] }

/** Renders the nodes of one document, each through the renderer for its class. */
@Suppress("UNCHECKED_CAST")
class RenderContext<C>(
    val document: MarkdownDocument,
    private val linkHandlers: List<LinkHandler>,
) {
    /**
     * The tags that InteractiveText treats as links; annotations with any other tag are left
     * alone, and a tap on them places the caret.
     */
    val activeAnnotationTags = linkHandlers.map { it.tag }.toSet()

    // A tapped annotation carries the tag of the handler that accepted its URL.
    fun handleLinks(): (AnnotatedString.Range<String>) -> Unit = { annotation ->
        linkHandlers.firstOrNull { it.tag == annotation.tag }?.open(annotation.item)
    }

    @Composable
    fun renderBlocks(blocks: Iterable<C>) {
        for (block in blocks) renderBlock(block)
    }

    @Composable
    fun renderBlock(block: C) {
        // The unchecked cast rests on the maps pairing each class with a renderer for that class
        // or for one of its superclasses.
        with(blockRenderers.forNode(block) as BlockRenderer<C, C>) { render(block) }
    }

    @Composable
    fun renderInlines(nodes: Iterable<C>): MappedText = buildMappedString {
        for (node in nodes) {
            append(with(inlineRenderers.forNode(node) as InlineRenderer<C, C>) { render(node) })
        }
    }
}
