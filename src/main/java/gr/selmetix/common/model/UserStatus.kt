package gr.selmetix.common.model

class UserStatus : WModel() {
    lateinit var status: Status
    var speedTests: ArrayList<SpeedTest>? = null
        private set
}
