/*
 * Extends the Parse user with a name, avatar URL, foreground flag and friends relation, and adapts
 * it to Layer Atlas's Participant for display and sorting. sendFriendRequest first queries for an
 * existing request from this user to the target. If one exists, it reports an error and shows a
 * toast. Otherwise it saves a pending FriendRequest in the background and passes the save result
 * to the callback. getName and getAvatarUrl fill an empty name or header URL from a "profile" JSON
 * field on first use. They queue saveEventually only when the user is authenticated.
 */
package com.mt.entity;

import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.facebook.internal.ImageRequest;
import com.layer.atlas.provider.Participant;
import com.mt.umbrella.InitApplication;
import com.mt.umbrella.R;
import com.parse.FindCallback;
import com.parse.ParseClassName;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseRelation;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.List;

import org.json.JSONObject;

@ParseClassName("_User")
public class UmbrellaUser extends ParseUser implements Participant {
    public static final String KEY_HEADER_URL = "headerUrl";
    public static final String KEY_FIRST_NAME = "firstName";
    public static final String KEY_LAST_NAME = "lastName";
    public static final String KEY_FRIENDS = "friends";
    public static final String KEY_USER_ON_FOREGROUND = "isUserOnForeground";

    public void setFirstName(String firstName) {
        put(KEY_FIRST_NAME, firstName);
    }

    public String getFirstName() {
        return getString(KEY_FIRST_NAME);
    }

    public void setLastName(String lastName) {
        put(KEY_LAST_NAME, lastName);
    }

    public String getLastName() {
        return getString(KEY_LAST_NAME);
    }

    public void setHeaderUrl(String headerUrl) {
        put(KEY_HEADER_URL, headerUrl);
    }

    public String getHeaderUrl() {
        return getString(KEY_HEADER_URL);
    }

    public boolean isUserOnForeground() {
        return getBoolean(KEY_USER_ON_FOREGROUND);
    }

    public void setUserOnForeground(boolean isAppOnForeground) {
        put(KEY_USER_ON_FOREGROUND, isAppOnForeground);
    }

    public ParseRelation getFriends() {
        return getRelation(KEY_FRIENDS);
    }

    public void sendFriendRequest(final UmbrellaUser to, final SaveCallback callback) {
        ParseQuery<FriendRequest> query = ParseQuery.getQuery(FriendRequest.class);
        // The match is one-directional: a request from `to` to this user is not found, so a
        // reverse request can still be created.
        query.whereEqualTo(FriendRequest.KEY_USER_FROM, this);
        query.whereEqualTo(FriendRequest.KEY_USER_TO, to);
        query.findInBackground(new FindCallback<FriendRequest>() {
            @Override
            public void done(List<FriendRequest> objects, ParseException e) {
                if (e != null) {
                    if (callback != null) {
                        callback.done(e);
                    }
                } else {
                    // Any existing request, whatever its status, blocks a new one. The callback
                    // gets an OTHER_CAUSE ParseException, and the toast is shown even when
                    // callback is null.
                    if (objects != null && !objects.isEmpty()) {
                        if (callback != null) {
                            callback.done(new ParseException(ParseException.OTHER_CAUSE, "你们已经是好友了"));
                        }
                        // The application context is used because this runs in a Parse callback
                        // that has no activity at hand.
                        Toast.makeText(InitApplication.getInstance().getApplicationContext(), R.string.err_has_been_friend, Toast.LENGTH_SHORT).show();
                    } else {
                        FriendRequest mFriendRequest = new FriendRequest();
                        mFriendRequest.setFromUser(UmbrellaUser.this);
                        mFriendRequest.setToUser(to);
                        mFriendRequest.setStatus(FriendRequest.STATUS_PENDING);
                        // On success the callback receives a null exception, following Parse's
                        // SaveCallback convention.
                        mFriendRequest.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                if (callback != null) {
                                    callback.done(e);
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    public String getId() {
        return getObjectId();
    }

    @Override
    public String getName() {
        // construct from first and last name from FB

        JSONObject profile = getJSONObject("profile");

        // The profile is read only while the first name is empty, so once it is filled later calls
        // skip this. Missing profile keys become empty strings.
        if (TextUtils.isEmpty(getFirstName()) && profile != null) {

            String firstName = profile.optString("first_name", "");
            setFirstName(firstName);
            String lastName = profile.optString("last_name", "");
            setLastName(lastName);
            if (isAuthenticated()) {
                saveEventually();
            }
        }

        // For "Ann" and "Lee" this gives "Ann Lee"; if neither name is set and there is no
        // profile, it gives "null null".
        return String.format("%s %s", getFirstName(), getLastName());
    }

    @Override
    public Uri getAvatarUrl() {
        // get profile picture from FB

        JSONObject profile = getJSONObject("profile");

        if (TextUtils.isEmpty(getHeaderUrl()) && profile != null) {
            String id = profile.optString("id", "");

            // Builds a 300x300 Facebook profile picture URI from the profile id; an absent id is
            // passed as an empty string.
            Uri uri = ImageRequest.getProfilePictureUri(id, 300, 300);
            String uriString = uri.toString();
            setHeaderUrl(uriString);
            if (isAuthenticated()) {
                saveEventually();
            }
        }

        // Returns null only when there is no header URL and no profile to derive one from.
        return !TextUtils.isEmpty(getHeaderUrl()) ? Uri.parse(getHeaderUrl()) : null;
    }

    @Override
    public int compareTo(Participant another) {
        // Sort by name
        return getName().toLowerCase().compareTo(another.getName().toLowerCase());
    }


}
