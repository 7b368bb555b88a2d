/*
 * Number check request, built without a user, so its caller username is anonymous.
 */
package gr.selmetix.common.io.network.model

class MsisdnValidityCheckRequest(private val msisdn: String) : BaseRequest(null)
