package gr.selmetix.common.configuration.model

/**
 * What changed in this version of a dashboard configuration; no field of it is read.
 */
class Changes
