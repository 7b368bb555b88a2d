package app.speedtest.check

import gr.selmetix.common.model.User

/**
 * Loads the locally saved users into the accounts pager
 *
 */
suspend fun loadUsersCoroutine(owner: LoginFragment) {
    val accounts: List<User> = owner.database.userDao()
        .getAllSuspend()
    // The count is the number of stored users, taken before the dummy entry is added.
    owner.binding.setPageIndex(accounts.size)
    val dummyAccount = User()
    if (owner.encryptedMsisdn == null || owner.encryptedMsisdn!!.isBlank()) {
        // accounts is appended to, not cleared. The dummy entry comes first, followed by every
        // stored user.
        owner.accounts.add(dummyAccount)
        owner.accounts.addAll(accounts)
    } else {
        //Find the remembered user by msisdn.
        val rememberedUser: User? = owner.database.userDao()
            .findByEncryptedMsisdnSuspend(owner.encryptedMsisdn!!)
        // A remembered user is shown with its password blanked. Otherwise just the dummy entry is
        // added.
        if (rememberedUser != null) owner.accounts.add(rememberedUser.apply { password = "" }) else owner.accounts.add(
            dummyAccount
        )
    }
    owner.setupAccountsPager()
}
