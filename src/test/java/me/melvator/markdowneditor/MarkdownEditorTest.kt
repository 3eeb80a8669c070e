/*
 * Drives the whole editor in a Compose test: rendering each kind of block, editing the source
 * through taps and keys, following links, and loading images from a file or failing to.
 */
package me.melvator.markdowneditor

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.click
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.pressKey
import me.melvator.markdowneditor.view.inline.ImageState
import me.melvator.markdowneditor.view.inline.appendImage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import java.awt.image.BufferedImage
import javax.imageio.ImageIO

class MarkdownEditorTest {
    @get:Rule
    val rule = createComposeRule()

    @get:Rule
    val folder = TemporaryFolder()

    /**
     * The last source that onSourceChange reported, checked after each interaction.
     */
    private var source = ""

    private fun show(markdown: String, linkHandlers: List<LinkHandler> = emptyList()) {
        source = markdown
        rule.setContent {
            // Held in state so that each edit recomposes the editor with the new source, as a real
            // caller would.
            var text by remember { mutableStateOf(markdown) }
            MarkdownEditor(text, { text = it; source = it }, linkHandlers = linkHandlers)
        }
    }

    @Test
    fun showsEveryBlockKind() {
        show(
            "Plain **strong** ~~struck~~ &amp;\n\n- bullet\n\n3. three\n4. four\n\n- [ ] task\n\n" +
                "| L | R |\n|:--|--:|\n| a | b |\n\n# Title\n"
        )
        // The ordered list starts at 3, so its bullets read "3." and "4."; the entity is shown as
        // written.
        val shown = listOf("Plain strong struck &amp;", "bullet", "3.", "4.", "four", "task")
        for (text in shown + listOf("L", "b", "!Heading!")) {
            rule.onNodeWithText(text).assertExists()
        }
    }

    @Test
    fun tickingTheBoxWritesTheMarker() {
        show("- [ ] open\n")
        // A click on the checkbox has to both turn it on and write the upper-case marker into the
        // source.
        rule.onNode(isToggleable()).performClick()
        rule.onNode(isToggleable()).assertIsOn()
        assertEquals("- [X] open\n", source)
    }

    @Test
    fun typingAndBackspaceEditTheSource() {
        show("Hello world\n")
        // A click at the right edge puts the caret after "world", at offset 11.
        rule.onNodeWithText("Hello world").performTouchInput { click(centerRight) }
        rule.onNodeWithText("Hello world").performKeyInput {
            pressKey(Key.S)
            pressKey(Key.X)
            // The backspace removes the x just typed and leaves only the s.
            pressKey(Key.Backspace)
        }
        assertEquals("Hello worlds\n", source)
    }

    @Test
    fun typingInStrongTextStaysBetweenItsMarkers() {
        show("**bold**\n")
        // The caret after "bold" maps to source offset 6, which is before the closing markers.
        rule.onNodeWithText("bold").performTouchInput { click(centerRight) }
        rule.onNodeWithText("bold").performKeyInput { pressKey(Key.X) }
        assertEquals("**boldx**\n", source)
    }

    @Test
    fun clickingALinkCallsItsHandler() {
        val opened = mutableListOf<String>()
        show(
            "[site](https://x.org/a)\n\n[ref][r]\n\n[dead](foo)\n\n[r]: https://x.org/r\n",
            listOf(LinkHandler("web", { it.startsWith("https:") }, { opened += it })),
        )
        // The reference link resolves to its definition, and the handler does not accept foo, so a
        // click on it only places the caret.
        for (text in listOf("site", "ref", "dead")) rule.onNodeWithText(text).performClick()
        assertEquals(listOf("https://x.org/a", "https://x.org/r"), opened)
    }

    @Test
    fun showsAnImageFromAFile() {
        val png = folder.newFile("pic.png")
        ImageIO.write(BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", png)
        // The second names its reference by its alt text, as its own label is blank.
        val uri = png.toURI()
        show("An ![image]($uri \"Picture\") ![pic][ ]\n\n[pic]: $uri \"Picture\"\n")
        // Only a loaded picture carries the title as its description, and the placeholder box has
        // none. The wait for both pictures lasts at most 5000 ms.
        rule.waitUntil(5000) {
            rule.onAllNodesWithContentDescription("Picture").fetchSemanticsNodes().size == 2
        }
    }

    @Test
    fun aMissingImageEndsWithoutAPicture() {
        // The first child of the paragraph is the image node.
        val image = MarkdownDocument("![gone](missing.png)").root.firstChild!!.firstChild!!
        var loaded: ImageState? = null
        rule.setContent {
            // Composed alone with a throwaway builder, since only the reported state matters.
            appendImage(MappedText.Builder(), image, ImageState("missing.png", "")) { loaded = it }
        }
        // missing.png is a relative path read from the working directory, so the load fails and
        // reports a state with no picture.
        rule.waitUntil(5000) { loaded != null }
        assertNull(loaded!!.image)
    }
}
