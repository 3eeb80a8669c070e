/*
 * Parses markdown into a flexmark tree with tables, strikethrough and task lists, and answers the
 * questions that the views ask of it: a stable id for a node and the target of a reference label.
 */
package me.melvator.markdowneditor

import com.vladsch.flexmark.ast.HtmlEntity
import com.vladsch.flexmark.ast.Text
import com.vladsch.flexmark.ext.gfm.strikethrough.StrikethroughExtension
import com.vladsch.flexmark.ext.gfm.tasklist.TaskListExtension
import com.vladsch.flexmark.ext.tables.TablesExtension
import com.vladsch.flexmark.parser.Parser
import com.vladsch.flexmark.util.ast.Node
import com.vladsch.flexmark.util.data.MutableDataSet

/**
 * The url and title taken from a reference definition, both as strings.
 */
class ResolvedReference(val url: String, val title: String)

/** A parsed markdown source. */
class MarkdownDocument(source: String) {
    // flexmark gives an entity no children, so its own text becomes one for UiHtmlEntity to show.
    val root = parser.parse(source).apply {
        // The entities are collected first, so appending children does not alter the tree while it
        // is still being walked.
        descendants.filterIsInstance<HtmlEntity>().toList()
            .forEach { it.appendChild(Text(it.chars)) }
    }

    // The same after a re-parse while the node keeps its kind and start offset.
    fun getInteractiveId(node: Node): Any = node.javaClass to node.startOffset

    fun resolveReference(label: String): ResolvedReference? {
        val references = Parser.REFERENCES.get(root)
        // normalizeKey makes the lookup ignore case, so "some label" finds "[Some Label]"; a label
        // with no definition gives null.
        val reference = references[references.normalizeKey(label)] ?: return null
        return ResolvedReference(reference.url.toString(), reference.title.toString())
    }

    private companion object {
        /**
         * One parser, built once, serves every document.
         */
        val parser: Parser = Parser.builder(
            MutableDataSet().set(
                Parser.EXTENSIONS,
                listOf(
                    TablesExtension.create(),
                    StrikethroughExtension.create(),
                    TaskListExtension.create(),
                ),
            )
        ).build()
    }
}
