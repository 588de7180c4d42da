/*
 * Supplies Atlas participants from UmbrellaUser Parse objects kept in an in-memory map keyed by
 * user id; that map is also the lock around every read and write of it. Construction fills the map
 * synchronously from locally pinned users, then starts a background query of the current user's
 * friends, whose results are merged in, pinned, and announced to listeners with only the newly
 * added ids. An id missing from the map makes getParticipant start a background fetch and return
 * null until it lands. Users with a blank first name get names and a profile picture URL filled
 * from their "profile" JSON.
 */
package com.mt.layer;

import android.content.Context;
import android.text.TextUtils;

import com.facebook.internal.ImageRequest;
import com.layer.atlas.provider.Participant;
import com.layer.atlas.provider.ParticipantProvider;
import com.layer.atlas.util.Log;
import com.mt.entity.UmbrellaUser;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserParticipantProvider implements ParticipantProvider {

    /**
     * Concurrent queue, so adding or removing listeners does not conflict with the iteration in
     * alertParticipantsUpdated.
     */
    private final Queue<ParticipantListener> mParticipantListeners = new ConcurrentLinkedQueue<ParticipantListener>();
    /**
     * Plain HashMap; every access, including those in fetch callbacks, happens inside
     * synchronized(mParticipantMap).
     */
    private final Map<String, UmbrellaUser> mParticipantMap = new HashMap<String, UmbrellaUser>();

    /**
     * Only the call that flips this from false to true starts a query, and nothing here sets it
     * back, so each instance runs at most one friends query.
     */
    private final AtomicBoolean mFetching = new AtomicBoolean(false);

    private final Context mContext;

    public UserParticipantProvider(Context context) {
        // Keeps the application context, because LayerImpl holds this provider in a static field
        // that outlives any activity.
        mContext = context.getApplicationContext();
        // load runs first so pinned users are available immediately; the friends fetch later
        // replaces those entries with fresh objects.
        load();
        fetchParticipants();
    }

    @Override
    public Map<String, Participant> getMatchingParticipants(String filter, Map<String, Participant> result) {
        // When the caller passes a map, results are merged into it, so keys this method never
        // touches stay in place.
        if (result == null) result = new HashMap<String, Participant>();
        synchronized (mParticipantMap) {
            // No filter - return copy of all participants
            if (filter == null) {
                result.putAll(mParticipantMap);
                return result;
            }

            // Filter - return matching name
            for (UmbrellaUser p : mParticipantMap.values()) {
                // Substring test on the lowercased name, with the filter used as passed: filter
                // "ann" matches "Joanna" through "joanna". A user with no name never matches.
                boolean matches = false;
                if (p.getName() != null) {
                    matches |= p.getName().toLowerCase().contains(filter);
                }
                // Non-matching users are removed, so a map reused across calls is narrowed rather
                // than rebuilt.
                if (matches) result.put(p.getId(), p);
                else result.remove(p.getId());
            }
        }
        return result;
    }

    @Override
    public Participant getParticipant(String userId) {
        synchronized (mParticipantMap) {
            UmbrellaUser participant = mParticipantMap.get(userId);
            // A cache hit returns at once. On a miss the caller gets null now, and the user shows
            // up in the map only after the fetch succeeds; this path alerts no listeners.
            if (participant != null) return participant;
            UmbrellaUser.createWithoutData(UmbrellaUser.class, userId).fetchInBackground(new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject object, ParseException e) {
                    // Errors and results that are not UmbrellaUser are dropped, so a later call
                    // for the same id fetches again.
                    if (e == null && object != null && object instanceof UmbrellaUser) {
                        synchronized (mParticipantMap) {
                            String participantId = ((UmbrellaUser) object).getId();
                            UmbrellaUser participant = (UmbrellaUser) object;
                            JSONObject profile = participant.getJSONObject("profile");
                            // Only users without a first name take names from the profile JSON,
                            // with missing keys becoming empty strings; the 300x300 picture URL is
                            // built from profile "id" and is set only when no header URL exists.
                            if (TextUtils.isEmpty(participant.getFirstName()) && profile != null) {
                                participant.setFirstName(profile.optString("first_name", ""));
                                participant.setLastName(profile.optString("last_name", ""));
                                String headerUrl = ImageRequest.getProfilePictureUri(profile.optString("id", ""), 300, 300).toString();
                                if (TextUtils.isEmpty(participant.getHeaderUrl()) && !TextUtils.isEmpty(headerUrl)) {
                                    participant.setHeaderUrl(headerUrl);
                                }
                            }
                            mParticipantMap.put(participantId, participant);
                            // Pinned so that load can restore this user from the local datastore
                            // when the next provider is constructed.
                            participant.pinInBackground();
                        }
                    }
                }
            });
            return null;
        }
    }

    // ==============================================================
    // Participants
    // ==============================================================

    private UserParticipantProvider setParticipants(Collection<UmbrellaUser> participants) {
        // Ids are collected before the put, so listeners hear only about users new to the map, not
        // refreshed ones.
        List<String> newParticipantIds = new ArrayList<String>(participants.size());
        synchronized (mParticipantMap) {
            for (UmbrellaUser participant : participants) {
                JSONObject profile = participant.getJSONObject("profile");
                if (TextUtils.isEmpty(participant.getFirstName()) && profile != null) {
                    participant.setFirstName(profile.optString("first_name", ""));
                    participant.setLastName(profile.optString("last_name", ""));
                    String headerUrl = ImageRequest.getProfilePictureUri(profile.optString("id", ""), 300, 300).toString();
                    if (TextUtils.isEmpty(participant.getHeaderUrl()) && !TextUtils.isEmpty(headerUrl)) {
                        participant.setHeaderUrl(headerUrl);
                    }
                }
                String participantId = participant.getId();
                // containsKey is checked before put; after the put every id would already be
                // present.
                if (!mParticipantMap.containsKey(participantId)) newParticipantIds.add(participantId);
                mParticipantMap.put(participantId, participant);
                participant.pinInBackground();
            }
        }
        // Called outside the lock and even when nothing is new: if all friends were already
        // cached, listeners receive an empty collection.
        alertParticipantsUpdated(newParticipantIds);
        return this;
    }

    private boolean load() {
        synchronized (mParticipantMap) {
            try {
                // fromPin limits this blocking find to locally pinned objects, which lets it run
                // on the constructor's thread.
                List<UmbrellaUser> umbrellaUsers = ParseQuery.getQuery(UmbrellaUser.class).fromPin().find();
                for (UmbrellaUser participant : umbrellaUsers) mParticipantMap.put(participant.getId(), participant);
                return true;
            } catch (ParseException e) {
                e.printStackTrace();
                // On failure the map stays empty, and construction still goes on to the network
                // fetch.
                return false;
            }
        }
    }

    private boolean save() {
        synchronized (mParticipantMap) {
            try {
                // Stores id/name pairs as one JSON string under key "json" in private
                // "participants" preferences; commit writes synchronously.
                mContext.getSharedPreferences("participants", Context.MODE_PRIVATE).edit()
                        .putString("json", participantsToJson(mParticipantMap.values()).toString())
                        .commit();
                return true;
            } catch (JSONException e) {
                if (Log.isLoggable(android.util.Log.ERROR)) {
                    Log.e(e.getMessage(), e);
                }
                return false;
            }
        }
    }

    private UserParticipantProvider fetchParticipants() {
        if (mFetching.compareAndSet(false, true)) {
            UmbrellaUser currentUser = (UmbrellaUser) UmbrellaUser.getCurrentUser();
            ParseQuery parseQuery = currentUser.getFriends().getQuery();
            parseQuery.findInBackground(new FindCallback<UmbrellaUser>() {
                @Override
                public void done(List<UmbrellaUser> objects, ParseException e) {
                    // An error or an empty friends list leaves both the map and the listeners
                    // untouched.
                    if (e == null && !objects.isEmpty()) setParticipants(objects);
                }
            });
        }

        return this;
    }

    /**
     * Reads the id/name layout that participantsToJson writes; the stored name goes into the
     * first-name field, and the header URL is cleared.
     */
    private static List<UmbrellaUser> participantsFromJson(JSONArray participantArray) throws JSONException {
        List<UmbrellaUser> participants = new ArrayList<UmbrellaUser>(participantArray.length());
        for (int i = 0; i < participantArray.length(); i++) {
            JSONObject participantObject = participantArray.getJSONObject(i);
            UmbrellaUser participant = new UmbrellaUser();
            participant.setObjectId(participantObject.optString("id"));
            participant.setFirstName(participantObject.optString("name"));
            participant.setHeaderUrl(null);
            participants.add(participant);
        }
        return participants;
    }

    // ==============================================================
    // JSON
    // ==============================================================

    private static JSONArray participantsToJson(Collection<UmbrellaUser> participants) throws JSONException {
        JSONArray participantsArray = new JSONArray();
        for (UmbrellaUser participant : participants) {
            JSONObject participantObject = new JSONObject();
            participantObject.put("id", participant.getId());
            participantObject.put("name", participant.getName());
            participantsArray.put(participantObject);
        }
        return participantsArray;
    }

    // ==============================================================
    // Listeners
    // ==============================================================

    private UserParticipantProvider registerParticipantListener(ParticipantListener participantListener) {
        // A listener that is already queued is skipped, so it is alerted only once per update.
        if (!mParticipantListeners.contains(participantListener)) mParticipantListeners.add(participantListener);
        return this;
    }

    private UserParticipantProvider unregisterParticipantListener(ParticipantListener participantListener) {
        mParticipantListeners.remove(participantListener);
        return this;
    }

    private void alertParticipantsUpdated(Collection<String> updatedParticipantIds) {
        // Every listener receives this provider and the same id collection instance.
        for (ParticipantListener listener : mParticipantListeners) listener.onParticipantsUpdated(this, updatedParticipantIds);
    }

    /**
     * Implemented by code that wants to know when participants are added; the id collection may be
     * empty.
     */
    public interface ParticipantListener {
        /**
         * Called when information has been updated for one or more participants
         *
         * @param participantIds Zero or more participant IDs that have been updated
         */
        void onParticipantsUpdated(UserParticipantProvider participantProvider, Collection<String> participantIds);
    }

}
