package com.google.firebase.iid;

import java.util.UUID;

/**
 * Stands in for Firebase Instance ID's FirebaseInstanceId (com.google.firebase:firebase-iid),
 * members the app calls only: one random id for the whole process, made on first use.
 */
public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    /**
     * Not persisted, unlike the real.
     */
    private final String id = UUID.randomUUID().toString();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getId() {
        return id;
    }
}
