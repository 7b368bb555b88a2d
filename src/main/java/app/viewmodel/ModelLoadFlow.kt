/*
 * Loads the current user's dashboard config and publishes it to the owning session view model.
 */
package app.viewmodel

import app.dashboard.config.DashboardConfigLoader
import app.network.ApiResult
import gr.selmetix.common.WApplication
import gr.selmetix.common.model.WModel

internal class ModelLoadFlow(
    private val owner: SessionViewModel,
) {
    @Suppress("UNCHECKED_CAST")
    suspend operator fun invoke() {
        // postValue allows calling this from off the main thread; a null config throws at the !!
        // and nothing is posted.
        owner.dashboardConfigLiveData.postValue(
            ApiResult.Success(
                DashboardConfigLoader().loadDashboardConfig(WApplication.currentUser)!!,
            ),
        )
    }
}
