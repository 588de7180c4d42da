// Stand-in for the messaging service SDK (a chat service is not to be had here): one in-process
// store of conversations and messages, shared by every LayerClient in the process.
// A property that queries filter and sort by.
package com.layer.sdk.query;

public interface Queryable {
    Object valueOf(Object item);
}
