// Stand-in for the TSnackbar library (com.trycatch.mysnackbar), which no registry serves:
// the kinds of message, each with its background colour.
package com.trycatch.mysnackbar

enum class Prompt(val backgroundColor: Int) {
    SUCCESS(0xFF43A047.toInt()),
    ERROR(0xFFE53935.toInt()),
    WARNING(0xFFFB8C00.toInt())
}
