/*
 * Pairs a text label with a no-argument callback; equality also compares the callback.
 */
package pw.otk.lk2.feature.staff

internal data class ChoiceAction(val label: String, val onClick: () -> Unit)
