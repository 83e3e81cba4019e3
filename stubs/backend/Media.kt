// Stand-in for the pw.otk.lk2 app's backend: a small local test double, NOT the real server.
// Generated media: a minimal one-page PDF, a small PNG avatar, and a multipart/form-data parser.
package backend

import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.util.zip.CRC32
import java.util.zip.DeflaterOutputStream

object Pdf {
    private val cyr = "абвгдеёжзийклмнопрстуфхцчшщъыьэюя"
    private val lat = listOf(
        "a", "b", "v", "g", "d", "e", "e", "zh", "z", "i", "y", "k", "l", "m", "n", "o", "p", "r", "s", "t",
        "u", "f", "kh", "ts", "ch", "sh", "shch", "", "y", "", "e", "yu", "ya",
    )

    /** Latin transliteration for the page text (the built-in Helvetica has no Cyrillic glyphs). */
    private fun translit(s: String): String = buildString {
        for (ch in s) {
            val i = cyr.indexOf(ch.lowercaseChar())
            when {
                i >= 0 -> append(if (ch.isUpperCase()) lat[i].replaceFirstChar { it.uppercaseChar() } else lat[i])
                ch == '«' || ch == '»' -> append('"')
                ch == '№' -> append("No.")
                ch == '—' || ch == '–' -> append('-')
                ch.code in 32..126 -> append(ch)
                else -> append('?')
            }
        }
    }

    private fun esc(s: String) = s.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")

    /** A PDF text string in UTF-16BE with BOM, so the exact (Cyrillic) text is in the metadata. */
    private fun utf16(s: String) = "<FEFF" + s.toByteArray(Charsets.UTF_16BE).joinToString("") { "%02X".format(it) } + ">"

    /** One A4 page: the title and the lines (transliterated); exact text also in /Title and /Subject. */
    fun build(title: String, lines: List<String>): ByteArray {
        val content = buildString {
            append("BT\n/F1 15 Tf\n50 790 Td\n22 TL\n(").append(esc(translit(title))).append(") Tj\nT*\n/F1 11 Tf\n16 TL\n")
            lines.forEach { append("(").append(esc(translit(it))).append(") Tj T*\n") }
            append("ET")
        }
        val objs = listOf(
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>",
            "<< /Length ${content.length} >>\nstream\n$content\nendstream",
            "<< /Title ${utf16(title)} /Subject ${utf16((listOf(title) + lines).joinToString("\n"))} /Producer (pw.otk.lk2 stand-in backend) >>",
        )
        val out = StringBuilder("%PDF-1.4\n%\u00e2\u00e3\u00cf\u00d3\n")
        val offsets = objs.mapIndexed { i, o -> out.length.also { out.append("${i + 1} 0 obj\n$o\nendobj\n") } }
        val xref = out.length
        out.append("xref\n0 ${objs.size + 1}\n0000000000 65535 f \n")
        offsets.forEach { out.append("%010d 00000 n \n".format(it)) }
        out.append("trailer\n<< /Size ${objs.size + 1} /Root 1 0 R /Info 6 0 R >>\nstartxref\n$xref\n%%EOF\n")
        return out.toString().toByteArray(Charsets.ISO_8859_1)
    }
}

object Png {
    /** A square RGB PNG: a light head-and-shoulders silhouette on the given colour. */
    fun avatar(size: Int, rgb: Int): ByteArray {
        val light = listOf(16, 8, 0).fold(0) { acc, sh -> acc or ((((rgb shr sh) and 255) + 255) / 2 shl sh) }
        val raw = ByteArrayOutputStream()
        for (y in 0 until size) {
            raw.write(0)
            for (x in 0 until size) {
                val dx = x - size / 2.0
                val head = dx * dx + (y - size * 0.38) * (y - size * 0.38) < (size * 0.18) * (size * 0.18)
                val by = (y - size * 1.0) / (size * 0.38)
                val body = dx * dx / (size * size * 0.1) + by * by < 1
                val c = if (head || body) light else rgb
                raw.write((c shr 16) and 255); raw.write((c shr 8) and 255); raw.write(c and 255)
            }
        }
        val idat = ByteArrayOutputStream().also { DeflaterOutputStream(it).use { d -> d.write(raw.toByteArray()) } }.toByteArray()
        val out = ByteArrayOutputStream()
        out.write(byteArrayOf(0x89.toByte(), 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A))
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put(8).put(2).put(0).put(0).put(0).array())
        chunk(out, "IDAT", idat)
        chunk(out, "IEND", ByteArray(0))
        return out.toByteArray()
    }

    private fun chunk(out: ByteArrayOutputStream, type: String, data: ByteArray) {
        val td = type.toByteArray(Charsets.US_ASCII) + data
        out.write(ByteBuffer.allocate(4).putInt(data.size).array())
        out.write(td)
        out.write(ByteBuffer.allocate(4).putInt(CRC32().apply { update(td) }.value.toInt()).array())
    }
}

/** "image/jpeg" or "image/png" by magic bytes, else null. */
fun sniffImage(b: ByteArray): String? = when {
    b.size > 3 && b[0] == 0xFF.toByte() && b[1] == 0xD8.toByte() -> "image/jpeg"
    b.size > 8 && b[0] == 0x89.toByte() && b[1] == 0x50.toByte() && b[2] == 0x4E.toByte() -> "image/png"
    else -> null
}

class Part(val name: String?, val filename: String?, val type: String?, val bytes: ByteArray)

private fun indexOf(h: ByteArray, n: ByteArray, from: Int): Int {
    outer@ for (i in from..h.size - n.size) {
        for (j in n.indices) if (h[i + j] != n[j]) continue@outer
        return i
    }
    return -1
}

/** Parses a multipart/form-data body into its parts. */
fun parseMultipart(contentType: String?, body: ByteArray): List<Part> {
    val boundary = contentType?.takeIf { it.startsWith("multipart/", true) }
        ?.let { Regex("boundary=\"?([^\";]+)\"?").find(it)?.groupValues?.get(1) }
        ?: throw ApiError(400, "Ожидается тело multipart/form-data")
    val delim = "--$boundary".toByteArray(Charsets.ISO_8859_1)
    val crlf2 = "\r\n\r\n".toByteArray(Charsets.ISO_8859_1)
    val parts = mutableListOf<Part>()
    var pos = indexOf(body, delim, 0)
    if (pos < 0) throw ApiError(400, "Некорректное тело multipart/form-data")
    while (true) {
        var start = pos + delim.size
        if (start + 1 < body.size && body[start] == '-'.code.toByte() && body[start + 1] == '-'.code.toByte()) break
        if (start < body.size && body[start] == '\r'.code.toByte()) start++
        if (start < body.size && body[start] == '\n'.code.toByte()) start++
        val next = indexOf(body, delim, start)
        if (next < 0) break
        val headerEnd = indexOf(body, crlf2, start).takeIf { it in 0 until next } ?: break
        val head = String(body, start, headerEnd - start, Charsets.UTF_8).lines()
        var end = next
        if (end - 2 >= headerEnd + 4 && body[end - 2] == '\r'.code.toByte() && body[end - 1] == '\n'.code.toByte()) end -= 2
        val disp = head.firstOrNull { it.startsWith("Content-Disposition", true) } ?: ""
        parts += Part(
            Regex("""\bname="([^"]*)"""").find(disp)?.groupValues?.get(1),
            Regex("""filename="([^"]*)"""").find(disp)?.groupValues?.get(1),
            head.firstOrNull { it.startsWith("Content-Type", true) }?.substringAfter(':')?.trim(),
            body.copyOfRange(headerEnd + 4, end),
        )
        pos = next
    }
    return parts
}
