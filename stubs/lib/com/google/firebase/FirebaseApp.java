// Stand-in for Firebase's FirebaseApp (com.google.firebase:firebase-common is not served here, and
// the real one needs google-services configuration and Google Play services): one default app.
package com.google.firebase;

public class FirebaseApp {
    private static final FirebaseApp DEFAULT = new FirebaseApp();

    /**
     * This never throws here, while the real call throws before the default app is initialised.
     */
    public static FirebaseApp getInstance() {
        return DEFAULT;
    }
}
