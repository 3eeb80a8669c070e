/*
 * Checks the mappings from shown ranges to source ranges, the way built texts combine them,
 * reference lookup and link annotation, with the expected numbers traced through the code.
 */
package me.melvator.markdowneditor

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextRange
import com.vladsch.flexmark.util.sequence.BasedSequence
import me.melvator.interactivetext.BoundedBlockTextMapping
import me.melvator.markdowneditor.view.SequenceTextMapping
import me.melvator.markdowneditor.view.VisuallyOffsetTextMapping
import me.melvator.markdowneditor.view.visuallyOffset
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test

class MappingTest {
    // Source offsets 2 to 5.
    private val sourcePart = BasedSequence.of("0123456789").subSequence(2, 5)

    @Test
    fun sequenceMappingIsOneToOneInsideAndClampedToTheSource() {
        // Shown (0, 5) over source 2 to 5: shown 1 maps to 3, shown 5 would map to 7 and is
        // clamped to 5, and (4, 6) leaves the shown span.
        val mapping = SequenceTextMapping(TextRange(0, 5), sourcePart)
        assertEquals(TextRange(3, 4), mapping.toSource(TextRange(1, 2)))
        assertEquals(TextRange(4, 5), mapping.toSource(TextRange(2, 5)))
        assertNull(mapping.toSource(TextRange(4, 6)))
    }

    @Test
    fun boundedBlockMapsToTheWholeBlockOrItsEdges() {
        // Any non-empty range gives the whole block; a caret at the shown start gives the start of
        // the block, and any other caret its end.
        val mapping = BoundedBlockTextMapping(TextRange(10, 20), TextRange(0, 3))
        assertEquals(TextRange(10, 20), mapping.toSource(TextRange(1, 2)))
        assertEquals(TextRange(10), mapping.toSource(TextRange(0)))
        assertEquals(TextRange(20), mapping.toSource(TextRange(2)))
    }

    @Test
    fun visualOffsetsAdd() {
        // Offsets of 2 and 3 add up to 5, so shown (5, 6) is first brought back to (0, 1), which
        // maps to source (2, 3).
        val mapping = SequenceTextMapping(TextRange(0, 3), sourcePart)
            .visuallyOffset(2).visuallyOffset(3)
        assertEquals(5, (mapping as VisuallyOffsetTextMapping).visualOffset)
        assertEquals(TextRange(2, 3), mapping.toSource(TextRange(5, 6)))
    }

    @Test
    fun builtTextMapsARangeThroughThePieceThatCoversIt() {
        val first = MappedText("ab", BoundedBlockTextMapping(TextRange(0, 9), TextRange(0, 2)))
        // "ab" takes shown 0 to 2 and "xyz" takes 2 to 5, so the mapping of the second piece is
        // shifted by 2.
        val built = buildMappedString {
            append(first)
            appendStyled(
                MappedText("xyz", SequenceTextMapping(TextRange(0, 3), sourcePart)),
                SpanStyle(),
            )
        }
        assertEquals("abxyz", built.text.text)
        // (0, 1) lies in the first piece and gives its whole block; (3, 5) is (1, 3) of "xyz",
        // which is source 3 to 5.
        assertEquals(TextRange(0, 9), built.textMapping.toSource(TextRange(0, 1)))
        assertEquals(TextRange(3, 5), built.textMapping.toSource(TextRange(3, 5)))
    }

    @Test
    fun referencesResolveByLabel() {
        val document = MarkdownDocument("[Some Label]: https://x.org \"Title\"\n")
        // The label is found even though its case differs from the definition.
        val reference = document.resolveReference("some label")!!
        assertEquals("https://x.org" to "Title", reference.url to reference.title)
        assertNull(document.resolveReference("other"))
    }

    @Test
    fun linksAreAnnotatedByTheHandlerThatAcceptsThem() {
        val text = MappedText("link", BoundedBlockTextMapping(TextRange(0, 9), TextRange(0, 4)))
        val handlers = listOf(LinkHandler("web", { it.startsWith("https:") }, {}))
        // A URL that no handler accepts and a null URL both give back the very same instance.
        assertSame(text, text.annotateLinkByHandler("foo", handlers))
        assertSame(text, text.annotateLinkByHandler(null, handlers))
        val annotated = text.annotateLinkByHandler("https://x.org", handlers).text
        // One annotation covers all four characters, tagged by the handler and carrying the URL.
        assertEquals(
            listOf(AnnotatedString.Range("https://x.org", 0, 4, "web")),
            annotated.getStringAnnotations(0, 4),
        )
    }
}
