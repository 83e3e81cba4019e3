package pw.otk.lk2.feature.cars.form

fun formatRuPlateRawAsDisplay(raw: String): String {
    // Characters past the seventh are dropped; trim removes the trailing space left after one or
    // four characters.
    val clean = raw.take(7)
    val sb = StringBuilder()
    clean.forEachIndexed { i, ch ->
        sb.append(ch)
        if (i == 0 || i == 3) sb.append(' ')
    }
    return sb.toString().trim()
}
