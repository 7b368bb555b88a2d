/*
 * Holds a Context for providers that need one, such as DatabaseProvider.
 */
package app.di

import android.content.Context

class AppContextModule(context: Context) {

    var context: Context = context
}
