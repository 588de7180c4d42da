// Stand-in for the messaging service SDK (a chat service is not to be had here): one in-process
// store of conversations and messages, shared by every LayerClient in the process.
package com.layer.sdk.messaging;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class MessagePart {
    private final String mimeType;
    private final byte[] data;

    public MessagePart(String mimeType, byte[] data) {
        this.mimeType = mimeType;
        this.data = data;
    }

    public String getMimeType() {
        return mimeType;
    }

    public byte[] getData() {
        return data;
    }

    public InputStream getDataStream() {
        return new ByteArrayInputStream(data);
    }
}
