/*
 * Opens a desktop window that edits the markdown file named as the first argument, with that path
 * as the window title.
 */
package me.melvator.markdowneditor.example

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import me.melvator.markdowneditor.MarkdownEditor
import java.io.File

// Edits the markdown file named on the command line; the edited text stays in memory.
fun main(args: Array<String>) = application {
    // The file is read once; each edit replaces source, which recomposes the editor with the new
    // text.
    var source by remember { mutableStateOf(File(args[0]).readText()) }
    Window(onCloseRequest = ::exitApplication, title = args[0]) {
        MarkdownEditor(source, { source = it })
    }
}
