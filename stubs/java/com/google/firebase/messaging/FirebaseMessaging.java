// Stand-in for the cloud messaging client: records the topics the app subscribes to.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {

    private static final FirebaseMessaging sInstance = new FirebaseMessaging();

    private final Set<String> mTopics = Collections.synchronizedSet(new LinkedHashSet<String>());

    public static FirebaseMessaging getInstance() {
        return sInstance;
    }

    public void subscribeToTopic(String topic) {
        mTopics.add(topic);
    }

    public Set<String> getTopics() {
        return mTopics;
    }
}
