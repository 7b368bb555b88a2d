/*
 * Holds a test plan's id, schedule status, consent flag and list of test runs; the status and list
 * stay null when absent.
 */
package gr.selmetix.common.model

import gr.selmetix.common.enums.SpeedTestScheduleStatus

import java.util.ArrayList

class RetrieveScheduleInfoResponse : WModel() {
    var termsConsent: Boolean? = false

    var testPlanId: Long = 0

    var status: SpeedTestScheduleStatus? = null

    var testRun: ArrayList<TestRun>? = null;

}
