// Stand-in for the messaging service SDK (a chat service is not to be had here): one in-process
// store of conversations and messages, shared by every LayerClient in the process.
// distinct(true): one conversation per set of participants, reused when it exists.
package com.layer.sdk.messaging;

public class ConversationOptions {
    private boolean distinct = true;

    public ConversationOptions distinct(boolean distinct) {
        this.distinct = distinct;
        return this;
    }

    public boolean isDistinct() {
        return distinct;
    }
}
