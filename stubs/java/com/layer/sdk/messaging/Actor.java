// Stand-in for the messaging service SDK (a chat service is not to be had here): one in-process
// store of conversations and messages, shared by every LayerClient in the process.
package com.layer.sdk.messaging;

public class Actor {
    private final String userId;

    public Actor(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
