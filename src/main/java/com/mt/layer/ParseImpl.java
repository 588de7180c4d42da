/*
 * Looks up a user's display name or header image URL by object id, reading only the Parse local
 * datastore on the calling thread. On a local miss it starts a background fetch that pins the
 * result locally so a later call can find it, and meanwhile returns a fallback: the id itself for
 * names, "empty" for header URLs.
 */
package com.mt.layer;

import android.text.TextUtils;

import com.mt.entity.UmbrellaUser;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;

public class ParseImpl {
    public static String getUsername(String userId) {
        UmbrellaUser umbrellaUser = ParseObject.createWithoutData(UmbrellaUser.class, userId);
        try {
            umbrellaUser.fetchFromLocalDatastore();
            return umbrellaUser.getName();
        } catch (ParseException e) {
            umbrellaUser.fetchIfNeededInBackground(new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject object, ParseException e) {
                    if (object != null) object.pinInBackground();
                }
            });
            e.printStackTrace();
        }
        return userId;
    }

    public static String getUserHeader(String userId) {
        UmbrellaUser umbrellaUser = ParseObject.createWithoutData(UmbrellaUser.class, userId);
        try {
            umbrellaUser.fetchFromLocalDatastore();
            // A null or empty header URL also maps to the literal "empty", the same value a miss
            // returns, so callers check for one placeholder.
            return TextUtils.isEmpty(umbrellaUser.getHeaderUrl()) ? "empty" : umbrellaUser.getHeaderUrl();
        } catch (ParseException e) {
            umbrellaUser.fetchIfNeededInBackground(new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject object, ParseException e) {
                    if (object != null) object.pinInBackground();
                }
            });
            e.printStackTrace();
        }
        return "empty";
    }
}
