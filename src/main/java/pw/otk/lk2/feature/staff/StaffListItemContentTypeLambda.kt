/*
 * Turns a per-employee content-type function into an index lookup using items[index]. An
 * out-of-range index throws.
 */
package pw.otk.lk2.feature.staff

import pw.otk.lk2.data.staff.Employee

class StaffListItemContentTypeLambda(
    private val contentType: (Employee) -> Any?,
    private val items: List<Employee>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? =
        contentType(items[index])
}
