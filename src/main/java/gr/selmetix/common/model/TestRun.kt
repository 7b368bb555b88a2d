/*
 * Gson model of one test run: its id, status, a raw start string, and a validity window bounded by
 * notEarlierThan and notLaterThan. Those two dates are read and written through JsonDateAdapter
 * rather than Gson's default Date handling, and the response fields come from WModel.
 */
package gr.selmetix.common.model

import com.google.gson.annotations.JsonAdapter

import gr.selmetix.common.enums.TestRunStatus
import gr.selmetix.common.util.JsonDateAdapter

import java.util.Date

class TestRun : WModel() {

    /**
     * Identifier for this test run
     */
    var testRunId: Long = 0

    /**
     * Current status of this test run
     * @see TestRunStatus
     */
    var status: TestRunStatus? = null

    /**
     * The Date/Time representation of when this TestRun took place
     */
    var startMoment: String? = null

    /**
     * The lower moment this testRunID applies starting from.
     */
    @JsonAdapter(JsonDateAdapter::class)
    var notEarlierThan: Date? = null

    /**
     * The upper moment this testRunID applies until.
     */
    @JsonAdapter(JsonDateAdapter::class)
    var notLaterThan: Date? = null

}
