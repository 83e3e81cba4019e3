package pw.otk.lk2.feature.cars.details

/**
 * As a data class, two steps are equal only when all four fields match.
 */
private data class TimelineStep(
  val title: String,
  val actor: String?,
  val done: Boolean,
  val active: Boolean,
)
