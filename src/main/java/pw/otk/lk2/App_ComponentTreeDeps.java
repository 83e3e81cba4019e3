/*
 * Declares an empty final class with no members, fields or behavior.
 */
package pw.otk.lk2;

public final class App_ComponentTreeDeps {
}
