/*
 * Carries latitude and longitude as doubles with the user for BaseRequest; Kotlin evaluates the
 * default user each time the constructor is called without one.
 */
package gr.selmetix.common.io.network.model.misc

import gr.selmetix.common.WApplication
import gr.selmetix.common.io.network.model.BaseRequest
import gr.selmetix.common.model.User

class RetrieveWindStoresRequest(user: User? = WApplication.currentUser,
                                private var latitude: Double,
                                private var longitude: Double) : BaseRequest(user)
