/*
 * Response with no fields beyond whatever WModel itself declares.
 */
package gr.selmetix.common.model

class GenericResponse : WModel()
