package pw.otk.lk2.data.cars

val localPurposeLabels: Map<String, String> = mapOf(
    "unloading" to "Разгрузка",
    "guest" to "Гостевое место",
)

private val ruPlateRegex =
    Regex("^[АВЕКМНОРСТУХABCEHKMOPTYX][0-9]{3}[АВЕКМНОРСТУХABCEHKMOPTYX]{2}[0-9]{2,3}$")

// Plates matching the Russian format (letters valid in both Cyrillic and Latin) are Ru, anything else is Custom.
fun inferPlateMode(plate: String): PlateMode {
    // Uppercases and strips spaces first, so "а 123 вс 77" still matches; the pattern lists only
    // uppercase letters.
    val normalized = plate.uppercase().filterNot(Char::isWhitespace)
    return if (ruPlateRegex.matches(normalized)) PlateMode.Ru else PlateMode.Custom
}
