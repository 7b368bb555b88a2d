/*
 * A plain two-value enum with no fields, so its ordinals follow declaration order, with CODE_INIT
 * first.
 */
package app.status

/** The login form's step: CODE_INIT asks for the number, CODE for the one-time code. */
enum class StatusCode {
    CODE_INIT,
    CODE
}
