package pw.otk.lk2.feature.staff

/**
 * Equality includes onClick, and lambdas compare by reference, not behavior.
 */
private data class ChoiceAction(val label: String, val onClick: () -> Unit)
