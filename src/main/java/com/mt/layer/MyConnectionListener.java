/*
 * Passes the Layer client's connected, disconnected and error events to the LayerCallbacks set
 * last. Events that arrive while none is set are dropped.
 */
package com.mt.layer;

import com.layer.sdk.LayerClient;
import com.layer.sdk.exceptions.LayerException;
import com.layer.sdk.listeners.LayerConnectionListener;

/**
 * Hands the client's connection events on to the LayerCallbacks set by setActiveContext.
 */
public class MyConnectionListener implements LayerConnectionListener {

    private LayerCallbacks mCallbacks;

    /**
     * Replaces any earlier target. Passing null stops forwarding.
     */
    public void setActiveContext(LayerCallbacks callbacks) {
        mCallbacks = callbacks;
    }

    @Override
    public void onConnectionConnected(LayerClient client) {
        if (mCallbacks != null) mCallbacks.onLayerConnected();
    }

    @Override
    public void onConnectionDisconnected(LayerClient client) {
        if (mCallbacks != null) mCallbacks.onLayerDisconnected();
    }

    @Override
    public void onConnectionError(LayerClient client, LayerException e) {
        if (mCallbacks != null) mCallbacks.onLayerConnectionError(e);
    }
}
