// Stand-in for the ActionBarSherlock menu bridge (a library no registry serves).
// Inflates a menu resource into the platform menu behind a Menu.
package com.actionbarsherlock.view;

public class MenuInflater {
    private final android.view.MenuInflater inflater;

    public MenuInflater(android.view.MenuInflater inflater) {
        this.inflater = inflater;
    }

    public void inflate(int menuRes, Menu menu) {
        inflater.inflate(menuRes, menu.unwrap());
    }
}
