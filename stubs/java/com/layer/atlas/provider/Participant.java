// Stand-in for the messaging service UI kit (comes with the chat SDK stand-in).
package com.layer.atlas.provider;

import android.net.Uri;

public interface Participant extends Comparable<Participant> {
    String getId();

    String getName();

    Uri getAvatarUrl();
}
