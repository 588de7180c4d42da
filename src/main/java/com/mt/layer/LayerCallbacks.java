/*
 * Receives Layer connection events (connected, error, disconnected) and user authentication events
 * (authenticated, error, deauthenticated), with each error delivered as a LayerException.
 */
package com.mt.layer;

import com.layer.sdk.exceptions.LayerException;

public interface LayerCallbacks {

    public void onLayerConnected();

    public void onLayerConnectionError(LayerException e);

    public void onLayerDisconnected();

    public void onUserAuthenticated(String userId);

    public void onUserAuthenticatedError(LayerException error);

    public void onUserDeauthenticated();

}
