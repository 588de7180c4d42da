/*
 * A Parse object of class FriendRequest that links a sender and a receiver UmbrellaUser and
 * carries a status string. The status is free text; the three STATUS constants are its expected
 * values. UmbrellaUser.sendFriendRequest creates requests with the pending status.
 */
package com.mt.entity;

import com.parse.ParseClassName;
import com.parse.ParseObject;

@ParseClassName("FriendRequest")
public class FriendRequest extends ParseObject {
    public static final String KEY_USER_FROM = "from";
    public static final String KEY_USER_TO = "to";
    public static final String KEY_STATUS = "status";

    /**
     * setStatus accepts any string, so it is up to callers to use only these values.
     */
    public static final String STATUS_PENDING = "pending";
    public static final String STATUS_ACCEPT = "accept";
    public static final String STATUS_REJECT = "reject";

    public UmbrellaUser getFromUser() {
        return (UmbrellaUser) getParseUser(KEY_USER_FROM);
    }

    public void setFromUser(UmbrellaUser fromUser) {
        put(KEY_USER_FROM, fromUser);
    }

    public UmbrellaUser getToUser() {
        return (UmbrellaUser) getParseUser(KEY_USER_TO);
    }

    public void setToUser(UmbrellaUser to) {
        put(KEY_USER_TO, to);
    }

    public String getStatus() {
        return getString(KEY_STATUS);
    }

    public void setStatus(String status) {
        put(KEY_STATUS, status);
    }
}
