/*
 * Lists the states a test run can be in, as enum constants.
 */
package gr.selmetix.common.enums;

public enum TestRunStatus {
    STARTED,
    FINISHED,
    FAILED,
    ABORTED, PENDING; }
