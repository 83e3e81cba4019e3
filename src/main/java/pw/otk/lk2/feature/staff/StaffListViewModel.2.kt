package pw.otk.lk2.feature.staff

/** Русское «сотрудник / сотрудника / сотрудников» по числу. */
fun russianEmployeesPlural(n: Int): String {
    val mod10 = n % 10
    val mod100 = n % 100
    // 21 gives сотрудник; 11 and 112 give сотрудников.
    return when {
        mod10 == 1 && mod100 != 11 -> "сотрудник"
        mod10 in 2..4 && (mod100 !in 12..14) -> "сотрудника"
        else -> "сотрудников"
    }
}
