/*
 * Turns push messaging on for the current application's push gateway when run, but only while the
 * push kit reports itself available. A TBOpalException, such as one from
 * currentApplicationOrThrow, is logged instead of propagating to the caller.
 */
package app.push

import co.syvitro.opal.sdk.database.TBOpalManager
import co.syvitro.opal.sdk.exception.TBOpalException
import co.syvitro.opal.sdk.push.PushKit
import co.syvitro.opal.sdk.push.util.helper.FcmPushHelper
import co.syvitro.opal.sdk.util.helper.Logger

class EnablePushMessagingAction(val pushKit: PushKit, moduleName: String) : Function0<Unit> {
    override operator fun invoke() {
        if (pushKit.isAvailable) {
            try {
                val pushGateway =
                    TBOpalManager.getInstance().currentApplicationOrThrow.pushGateway
                FcmPushHelper.enablePushMessaging(pushGateway, false)
                Logger.external().d("Successfully enabled Push Messaging")
            } catch (e: TBOpalException) {
                Logger.external().e("Enable Push Messaging", "" + e.message)
            }
        }
    }
}
