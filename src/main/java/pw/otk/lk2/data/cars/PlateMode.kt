package pw.otk.lk2.data.cars

/** Режим ввода гос. номера. */
enum class PlateMode { Ru, Custom }
