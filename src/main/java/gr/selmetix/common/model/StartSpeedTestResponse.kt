/*
 * Same fields as RetrieveScheduleInfoResponse: consent flag, schedule status, test plan id and
 * list of test runs.
 */
package gr.selmetix.common.model

import gr.selmetix.common.enums.SpeedTestScheduleStatus

import java.util.ArrayList

class StartSpeedTestResponse : WModel() {
    var termsConsent: Boolean? = false

    var status: SpeedTestScheduleStatus? = null

    var testPlanId: Long = 0

    var testRun: ArrayList<TestRun>? = null;

}
