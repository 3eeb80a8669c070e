/*
 * Loads images and shows them inline in rendered text. ImageState holds a URL, a title and, once
 * loaded, the picture. appendImage starts loading on the IO dispatcher and reports the result
 * through onStateChange; meanwhile it appends to the builder a placeholder character whose size
 * follows the picture. The caller keeps the state, for example with rememberImageState, so that
 * the loaded picture survives recomposition and comes back into appendImage.
 */
package me.melvator.markdowneditor.view.inline

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.unit.sp
import com.vladsch.flexmark.util.ast.Node
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import me.melvator.interactivetext.BoundedBlockTextMapping
import me.melvator.markdowneditor.MappedText
import me.melvator.markdowneditor.flexmark.range
import me.melvator.markdowneditor.hasScheme
import java.io.File
import java.net.URI

/** An image to show; the picture stays null while it loads and when it can't be loaded. */
data class ImageState(val url: String, val title: String, val image: ImageBitmap? = null)

/**
 * Keyed by url and title, so a change of either one starts again from a state with no picture.
 */
@Composable
fun rememberImageState(url: String, title: String): MutableState<ImageState> =
    remember(url, title) { mutableStateOf(ImageState(url, title)) }

// A relative path is read from the working directory.
private fun loadImage(url: String): ImageBitmap? = runCatching {
    // A URL with a scheme is read through java.net.URL; anything else is read as a file path.
    val bytes = if (hasScheme(url)) URI(url).toURL().readBytes() else File(url).readBytes()
    // Skia decodes the bytes, and runCatching turns any failure in reading or decoding into null.
    org.jetbrains.skia.Image.makeFromEncoded(bytes).toComposeImageBitmap()
}.getOrNull()

/**
 * Appends one inline-content character that stands for the image's whole source, and shows the
 * picture there, or a plain box while there is none.
 */
@Composable
fun appendImage(
    builder: MappedText.Builder,
    node: Node,
    state: ImageState,
    onStateChange: (ImageState) -> Unit,
) {
    // Runs once per URL while this stays in the composition. The result is reported even when it
    // is null, so a caller can tell a failed load from one that is still running.
    LaunchedEffect(state.url) {
        onStateChange(state.copy(image = withContext(Dispatchers.IO) { loadImage(state.url) }))
    }
    // The start offset keeps the ids of two images in one text apart.
    val id = "image@${node.startOffset}"
    val image = state.image
    val placeholder = if (image == null) {
        Placeholder(24.sp, 24.sp, PlaceholderVerticalAlign.TextBottom)
    } else with(LocalDensity.current) {
        // The pixel size of the picture is converted to sp, so a 4 by 3 pixel image takes up 4 by
        // 3 pixels of text.
        Placeholder(image.width.toSp(), image.height.toSp(), PlaceholderVerticalAlign.TextBottom)
    }
    val content = InlineTextContent(placeholder) {
        if (image == null) {
            Box(Modifier.fillMaxSize().background(Color.LightGray))
        } else {
            Image(image, state.title, Modifier.fillMaxSize())
        }
    }
    // One shown character maps to the whole source range of the node. Typing over it replaces the
    // image markdown, a caret before it maps to the start of that range, and a caret after it maps
    // to the end.
    builder.append(
        MappedText(
            buildAnnotatedString { appendInlineContent(id) },
            BoundedBlockTextMapping(node.range, TextRange(0, 1)),
            mapOf(id to content),
        )
    )
}
