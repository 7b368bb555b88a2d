/*
 * Fetches stores near a coordinate and publishes the result on a single live data, which
 * loadStores also returns for observing.
 */
package app.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.network.ApiResult
import gr.selmetix.common.WApplication
import gr.selmetix.common.io.network.model.misc.RetrieveWindStoresRequest
import gr.selmetix.common.model.WError
import gr.selmetix.common.model.WStores
import kotlinx.coroutines.launch

class StoresViewModel : BaseViewModel() {
    val storesLiveData = MutableLiveData<ApiResult<WStores?, WError?>>()

    fun loadStores(
        lat: Double,
        lng: Double,
    ): MutableLiveData<ApiResult<WStores?, WError?>> {
        // Empty is set first, so observers see the reset before the launched request sets the
        // response; the current user may be null in the request.
        storesLiveData.value = ApiResult.Empty
        viewModelScope.launch {
            storesLiveData.setValue(
                service.retrieveWindStores(
                    RetrieveWindStoresRequest(WApplication.currentUser, lat, lng),
                ),
            )
        }
        return storesLiveData
    }
}
