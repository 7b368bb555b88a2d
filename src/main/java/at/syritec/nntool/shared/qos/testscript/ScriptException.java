/*
 * Checked exception type with no members beyond those that Exception provides.
 */
package at.syritec.nntool.shared.qos.testscript;

public class ScriptException extends Exception {
}
