/*
 * Tests WelcomeActivity's sign-in and register form. Each test binds the BLE service, builds a
 * fresh welcome activity, and resets process state afterwards. Success is followed to
 * HomeActivity: the welcome screen must finish and must have started Home. Failures must leave the
 * screen open with a toast or a field error.
 */
package com.mt.umbrella;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.parse.ParseUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    /**
     * Reassigned in the logout test, so the helpers act on whichever welcome screen is current.
     */
    private WelcomeActivity welcome;

    @Before
    public void setUp() {
        Phone.bindBleService();
        welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        AppTestSupport.resetProcessState();
    }

    private void type(String email, String password) {
        ((EditText) welcome.findViewById(R.id.welcome_email)).setText(email);
        ((EditText) welcome.findViewById(R.id.welcome_password)).setText(password);
    }

    private void signIn(String email, String password) {
        type(email, password);
        welcome.findViewById(R.id.welcome_btn_sign_in).performClick();
    }

    private HomeActivity followToHome() {
        // Finishing the welcome screen marks a completed sign-in. Home is then built from the
        // started intent, which is taken off the queue, so a second call needs a new welcome
        // activity.
        AppTestSupport.waitFor("home", welcome::isFinishing);
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(HomeActivity.class, next).setup().get();
    }

    @Test
    public void signInOpensHomeWithTheWeatherPage() throws Exception {
        String email = AppTestSupport.newEmail();
        AppTestSupport.registerUser(email, "secret1", "Ann");
        signIn(email, "secret1");

        HomeActivity home = followToHome();
        // The home content area must hold a WeatherFragment.
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.home_content)
                instanceof com.mt.fragment.WeatherFragment);
    }

    @Test
    public void signingInAgainAfterLoggingOutOpensHome() throws Exception {
        String email = AppTestSupport.newEmail();
        AppTestSupport.registerUser(email, "secret3", "Cy");
        signIn(email, "secret3");
        HomeActivity home = followToHome();
        home.findViewById(R.id.drawer_profile).performClick();
        // Idled after each click so the work it posts has run before the next view is looked up.
        ShadowLooper.idleMainLooper();
        home.findViewById(R.id.user_profile_btn_logout).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(ParseUser.getCurrentUser());

        // Logging out starts WelcomeActivity. The new screen is built from that intent and
        // replaces the field, so the following signIn and followToHome act on it.
        welcome = Robolectric.buildActivity(WelcomeActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        signIn(email, "secret3");
        followToHome();
        assertEquals(email, ParseUser.getCurrentUser().getUsername());
    }

    @Test
    public void registerSignsTheNewUserInAndOpensHome() {
        String email = AppTestSupport.newEmail();
        type(email, "secret2");
        // No user is registered first: the register button alone must create the account and sign
        // it in.
        welcome.findViewById(R.id.welcome_btn_register).performClick();

        followToHome();
        assertEquals(email, ParseUser.getCurrentUser().getUsername());
    }

    @Test
    public void aWrongPasswordShowsAToastAndStays() throws Exception {
        String email = AppTestSupport.newEmail();
        AppTestSupport.registerUser(email, "right1", "Bo");
        signIn(email, "wrong1");

        String expected = welcome.getString(R.string.error_sign_in);
        // Polled, because the wrong-password answer arrives asynchronously.
        AppTestSupport.waitFor("toast", () -> expected.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(welcome.isFinishing());
        assertNull(shadowOf(welcome).getNextStartedActivity());
    }

    @Test
    public void anEmptyFieldShowsTheRequiredError() {
        String required = welcome.getString(R.string.error_field_required);
        signIn("", "secret");
        // The empty email gets the required error even though the password is filled.
        assertEquals(required, ((EditText) welcome.findViewById(R.id.welcome_email)).getError().toString());

        type("someone@example.test", "");
        welcome.findViewById(R.id.welcome_btn_register).performClick();
        // With the email filled, the register button clears the email's earlier error and marks
        // the empty password instead; the screen stays open.
        assertNull(((EditText) welcome.findViewById(R.id.welcome_email)).getError());
        assertEquals(required, ((EditText) welcome.findViewById(R.id.welcome_password)).getError().toString());
        assertFalse(welcome.isFinishing());
    }
}
