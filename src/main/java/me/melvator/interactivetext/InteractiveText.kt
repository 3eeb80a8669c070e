/*
 * Shows a text that can be tapped and typed into, and sends each edit to the composition-local
 * handler as a range of the source rather than of the shown text. ReplaceRange is the message,
 * LocalInteractiveInputHandler the receiver, and TextMapping turns shown offsets into source
 * offsets. The caret, the focus and the last layout live in remembered state. Taps set the caret
 * and take focus, key presses become edits through the local replace, and the layout captured by
 * onTextLayout serves both tap hit-testing and caret drawing. A caret is drawn only while the text
 * holds focus.
 */
package me.melvator.interactivetext

import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.key.utf16CodePoint
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import kotlin.reflect.KClass

/** An edit of the source: the text that takes the place of the range. */
data class ReplaceRange(val range: TextRange, val text: String)

/** Receives the edits that interactive texts make of the source. */
val LocalInteractiveInputHandler = compositionLocalOf<(ReplaceRange) -> Unit> { {} }

/** Values that an interactive text carries, each held under its class. */
class UserData private constructor(val values: Map<KClass<*>, Any>) {
    companion object {
        /**
         * Holds just the one value under its class; the private constructor leaves of as the only
         * way to build one.
         */
        fun <T : Any> of(key: KClass<T>, value: T) = UserData(mapOf(key to value))
    }
}

/**
 * Shows a text whose edits go to the source through its mapping. A tap on an annotation with an
 * active tag goes to handleLinks; any other tap places the caret.
 */
@Composable
fun InteractiveText(
    id: Any,
    text: CharSequence,
    textMapping: TextMapping,
    style: TextStyle = TextStyle.Default,
    modifier: Modifier = Modifier,
    inlineContent: Map<String, InlineTextContent> = emptyMap(),
    userData: UserData? = null,
    activeAnnotationTags: Set<String> = emptySet(),
    handleLinks: (AnnotatedString.Range<String>) -> Unit = {},
) {
    // Plain text is wrapped so that annotation lookups on a tap work the same for either kind of
    // text.
    val annotatedText = text as? AnnotatedString ?: AnnotatedString(text.toString())
    val onInput = LocalInteractiveInputHandler.current
    // Keyed by id, so a caret does not pass to another node that takes this place.
    var caret by remember(id) { mutableStateOf(0) }
    // Mirrors onFocusChanged and decides whether drawWithContent paints the caret.
    var focused by remember { mutableStateOf(false) }
    // Null until the first layout pass; taps and caret drawing do nothing before then.
    var layout by remember { mutableStateOf<TextLayoutResult?>(null) }
    val focusRequester = remember { FocusRequester() }

    // The caret moves only when the mapping covers the range and the edit is sent.
    fun replace(range: TextRange, newText: String): Boolean {
        val sourceRange = textMapping.toSource(range) ?: return false
        onInput(ReplaceRange(sourceRange, newText))
        // The caret lands after the inserted text, in shown offsets: typing "x" at 3 gives 4, and
        // a backspace over (2, 3) gives 2.
        caret = range.min + newText.length
        return true
    }

    BasicText(
        text = annotatedText,
        modifier = modifier
            .onKeyEvent { event ->
                val char = event.utf16CodePoint.toChar()
                when {
                    // Only key-down counts, so each press edits once; returning false leaves the
                    // event to other handlers.
                    event.type != KeyEventType.KeyDown -> false
                    // At offset 0 there is nothing to delete, and the short-circuit keeps replace
                    // from being called.
                    event.key == Key.Backspace ->
                        caret > 0 && replace(TextRange(caret - 1, caret), "")
                    event.key == Key.Enter -> replace(TextRange(caret), "\n")
                    // Keys that type nothing carry no code point or an undefined one.
                    char.isDefined() && !char.isISOControl() ->
                        replace(TextRange(caret), char.toString())
                    else -> false
                }
            }
            .focusRequester(focusRequester)
            .onFocusChanged { focused = it.isFocused }
            .focusable()
            .pointerInput(annotatedText, activeAnnotationTags, handleLinks) {
                // The pointerInput keys restart this detector when the text, tags or handler
                // change, so a tap never sees stale ones.
                detectTapGestures { position ->
                    val offset = layout?.getOffsetForPosition(position) ?: return@detectTapGestures
                    // Only annotations with an active tag count as links; any other annotation
                    // under the tap is passed over, and the tap places the caret.
                    val link = annotatedText.getStringAnnotations(offset, offset)
                        .firstOrNull { it.tag in activeAnnotationTags }
                    if (link != null) {
                        handleLinks(link)
                    } else {
                        caret = offset
                        // Focus is needed for key events to reach onKeyEvent.
                        focusRequester.requestFocus()
                    }
                }
            }
            .drawWithContent {
                drawContent()
                // The caret is clamped to the text length, as the text can shrink after an edit
                // while caret keeps its old value.
                val caretRect = layout?.takeIf { focused }
                    ?.getCursorRect(caret.coerceAtMost(annotatedText.length))
                    ?: return@drawWithContent
                // A one-pixel black line runs down the middle of the cursor rectangle.
                drawLine(Color.Black, caretRect.topCenter, caretRect.bottomCenter, 1f)
            },
        style = style,
        onTextLayout = { layout = it },
        inlineContent = inlineContent,
    )
}
