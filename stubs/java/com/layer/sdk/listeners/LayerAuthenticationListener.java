// Stand-in for the messaging service SDK (a chat service is not to be had here): one in-process
// store of conversations and messages, shared by every LayerClient in the process.
// authenticate() asks the app through onAuthenticationChallenge; the app answers with
// LayerClient.answerAuthenticationChallenge(identity), and the stand-in trusts that identity.
package com.layer.sdk.listeners;

import com.layer.sdk.LayerClient;
import com.layer.sdk.exceptions.LayerException;

public interface LayerAuthenticationListener {
    void onAuthenticated(LayerClient client, String userId);

    void onDeauthenticated(LayerClient client);

    void onAuthenticationChallenge(LayerClient client, String nonce);

    void onAuthenticationError(LayerClient client, LayerException exception);
}
