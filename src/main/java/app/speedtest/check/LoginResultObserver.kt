/*
 * Attached to userStatusLiveData for one login attempt. It removes itself on the first Success or
 * Failure. Loading and null values leave it attached and waiting.
 */
package app.speedtest.check

import androidx.lifecycle.Observer
import app.network.ApiResult
import gr.selmetix.common.model.UserStatus
import gr.selmetix.common.model.WError

/**
 * The login's outcome, read once: the status of the logged-in user opens home, an error is shown
 * on the login screen and cleared, so that the next try is not answered by it.
 */
class LoginResultObserver(private val owner: LoginFragment) : Observer<ApiResult<UserStatus, WError>?> {

    override fun onChanged(value: ApiResult<UserStatus, WError>?) {
        when (value) {
            is ApiResult.Success -> {
                owner.viewModel.userStatusLiveData.removeObserver(this)
                owner.openHomeAfterLogin()
            }
            is ApiResult.Failure -> {
                // Removal comes before the null write, so this observer is not called again with
                // the null it sets.
                owner.viewModel.userStatusLiveData.removeObserver(this)
                owner.viewModel.userStatusLiveData.value = null
                owner.showError(value.error)
            }
            else -> {}
        }
    }
}
