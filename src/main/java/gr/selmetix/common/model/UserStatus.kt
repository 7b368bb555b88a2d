/*
 * Wraps a server Status; speedTests reads through it and throws while status is unassigned.
 */
package gr.selmetix.common.model

class UserStatus : WModel() {
    lateinit var status: Status
    /** The speed tests are those of status (where the server sends them and the dashboard reads them). */
    val speedTests: ArrayList<SpeedTest>?
        get() = status.speedTests
}
