// Stand-in for the messaging service UI kit (comes with the chat SDK stand-in).
// Where the kit gets the people behind user ids.
package com.layer.atlas.provider;

import java.util.Map;

public interface ParticipantProvider {
    Map<String, Participant> getMatchingParticipants(String filter, Map<String, Participant> result);

    Participant getParticipant(String userId);
}
