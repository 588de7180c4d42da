/*
 * Handles Layer authentication. A challenge is answered with the signed-in Parse user's objectId.
 * The success, error and deauthentication events are passed to whichever LayerCallbacks was set
 * last. Events that arrive while none is set are dropped.
 */
package com.mt.layer;

import com.layer.sdk.LayerClient;
import com.layer.sdk.exceptions.LayerException;
import com.layer.sdk.listeners.LayerAuthenticationListener;
import com.parse.ParseUser;

/**
 * Answers the authentication challenge with the signed-in Parse user's id and hands the
 * authentication events on to the LayerCallbacks set by setActiveContext.
 */
public class MyAuthenticationListener implements LayerAuthenticationListener {

    private LayerCallbacks mCallbacks;

    /**
     * The last call wins. Passing null stops forwarding.
     */
    public void setActiveContext(LayerCallbacks callbacks) {
        mCallbacks = callbacks;
    }

    @Override
    public void onAuthenticationChallenge(LayerClient client, String nonce) {
        ParseUser user = ParseUser.getCurrentUser();
        if (user != null) {
            // The answer is only the Parse objectId, so Layer identifies the user by that id.
            client.answerAuthenticationChallenge(user.getObjectId());
        } else if (mCallbacks != null) {
            // With nobody signed in the challenge stays unanswered and an error is reported
            // instead. If no callbacks are set, nothing happens at all.
            mCallbacks.onUserAuthenticatedError(new LayerException("no signed-in user"));
        }
    }

    @Override
    public void onAuthenticated(LayerClient client, String userId) {
        if (mCallbacks != null) mCallbacks.onUserAuthenticated(userId);
    }

    @Override
    public void onAuthenticationError(LayerClient client, LayerException exception) {
        if (mCallbacks != null) mCallbacks.onUserAuthenticatedError(exception);
    }

    @Override
    public void onDeauthenticated(LayerClient client) {
        if (mCallbacks != null) mCallbacks.onUserDeauthenticated();
    }
}
