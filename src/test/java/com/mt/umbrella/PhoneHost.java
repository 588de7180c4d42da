/*
 * Reads every choice from -Dstart.* system properties with fallbacks, then prepares the shared
 * state before any activity exists. The loop that follows is the only driver: each turn it idles
 * the main looper, re-advertises the umbrella and swaps the current activity when the app starts
 * one of its own. After a last idle it captures the current decor view as text and as a bitmap.
 */
package com.mt.umbrella;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: runs the app under Robolectric as a phone would (not a test; surefire runs it only by
 * name, see README). It starts the launcher activity (or -Dstart.activity), binds BLEService, gives a
 * location fix and its city, lets a nearby umbrella light be found, taps what -Dstart.tap names, follows
 * the activities the app starts, then prints the screen's visible texts and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneGeocoder.class, qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneHost {

    /**
     * An unset or empty property gives the fallback, so -Dstart.tap= acts as if unset; for
     * example, with no start.city the city is "London".
     */
    private static String setting(String name, String fallback) {
        String value = System.getProperty("start." + name);
        return value == null || value.isEmpty() ? fallback : value;
    }

    @Test
    public void start() throws Exception {
        // Done before the first activity is built, so its setup already finds the bound service,
        // the location and the offered umbrella.
        Phone.bindBleService();
        Phone.giveLocation(Double.parseDouble(setting("lat", "51.5083")), Double.parseDouble(setting("lon", "-0.1253")),
                setting("city", "London"));
        // The returned handle is advertised again on every loop turn below.
        Phone.Umbrella umbrella = Phone.offerUmbrella(setting("device", "Umbrella"), "00:11:22:33:44:55", -60, 80);

        // The name is resolved inside com.mt.umbrella: a missing class throws
        // ClassNotFoundException, and a class that is not an Activity throws ClassCastException at
        // asSubclass.
        Class<?> first = Class.forName("com.mt.umbrella." + setting("activity", "WelcomeActivity"));
        Activity current = Robolectric.buildActivity(first.asSubclass(Activity.class)).setup().get();
        String email = setting("email", null);
        // The form is filled only when start.email is set and the first screen is WelcomeActivity;
        // the password then falls back to an empty string.
        if (email != null && current instanceof WelcomeActivity) {
            ((EditText) current.findViewById(R.id.welcome_email)).setText(email);
            ((EditText) current.findViewById(R.id.welcome_password)).setText(setting("password", ""));
            current.findViewById(R.id.welcome_btn_sign_in).performClick();
        }
        // start.tap is a comma-separated list of view id names tapped in order; an unset value
        // splits into one empty string, which is skipped.
        for (String name : setting("tap", "").split(",")) {
            if (name.isEmpty()) continue;
            // Idled first so that work posted by the previous tap or by the sign-in has run before
            // the next view is looked up; an unknown name resolves to id 0.
            ShadowLooper.idleMainLooper();
            current.findViewById(current.getResources().getIdentifier(name, "id", current.getPackageName())).performClick();
        }

        // Wall-clock budget: start.seconds defaults to 8, giving end = now + 8000 ms, and with the
        // 50 ms sleep that is roughly 160 turns.
        long end = System.currentTimeMillis() + 1000L * Integer.parseInt(setting("seconds", "8"));
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            umbrella.advertise();
            Intent next = shadowOf(current).getNextStartedActivity();
            // Only intents for this app's package are followed. The activity is built from the
            // intent so it gets the extras, and it becomes current, so later turns watch it for
            // further starts.
            if (next != null && next.getComponent() != null
                    && next.getComponent().getPackageName().equals(current.getPackageName())) {
                Class<?> target = Class.forName(next.getComponent().getClassName());
                current = Robolectric.buildActivity(target.asSubclass(Activity.class), next).setup().get();
            }
            Thread.sleep(50);
        }
        // A last idle so that work posted during the final turn shows in the printed texts and in
        // the picture.
        ShadowLooper.idleMainLooper();

        View screen = current.getWindow().getDecorView();
        System.out.println("=== " + current.getClass().getSimpleName() + " ===");
        printTexts(screen);
        if (ShadowToast.getTextOfLatestToast() != null) System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());

        // Math.max(1, ...) keeps the bitmap at least 1x1, because createBitmap throws on a zero
        // width or height, as for a decor view that was never laid out.
        Bitmap picture = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + file.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // Depth-first in child order. A view that is not VISIBLE is skipped together with its
        // whole subtree, and a TextView with empty text prints nothing. Buttons and EditTexts are
        // TextViews, so their texts print too.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
