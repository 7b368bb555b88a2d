// Stand-in for Firebase's FirebaseInstanceId (firebase-iid is not served here and needs Google Play
// services): it issues one random messaging token per sender id for this app instance.
package com.google.firebase.iid;

import com.google.firebase.FirebaseApp;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();

    public static FirebaseInstanceId getInstance(FirebaseApp app) {
        return INSTANCE;
    }

    /**
     * This returns at once without network I/O, while the real call blocks and can throw
     * IOException.
     */
    public String getToken(String senderId, String scope) {
        return tokens.computeIfAbsent(senderId + "/" + scope, k -> UUID.randomUUID().toString());
    }
}
