// Stand-in for the ActionBarSherlock menu bridge (a library no registry serves).
// A menu as BaseActivity's onCreateOptionsMenu receives it: it stands over the platform menu.
package com.actionbarsherlock.view;

public interface Menu {
    android.view.Menu unwrap();
}
