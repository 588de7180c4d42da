// Stand-in for the messaging service SDK (a chat service is not to be had here): one in-process
// store of conversations and messages, shared by every LayerClient in the process.
package com.layer.sdk.messaging;

public class MessageOptions {
    /**
     * The text is dropped and the same options returned; in the SDK it sets the push notification
     * text for recipients.
     */
    public MessageOptions pushNotificationMessage(String text) {
        return this;
    }
}
