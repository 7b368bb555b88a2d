/*
 * Holds two communication flags; when nothing sets them, commWind is false and noCommThirdParty
 * true.
 */
package gr.selmetix.common.model

class GetCommunicationStatusResponse : WModel() {
    val commWind = false
    val noCommThirdParty = true

}
