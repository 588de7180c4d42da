/*
 * Tests the password reset screen reached from the welcome screen's forget link. A registered
 * address submitted through the form must finish the screen, show the success toast and leave one
 * mail file naming a password reset in the stub server's mail folder. An empty field must set the
 * required error on the input and keep the screen open.
 */
package com.mt.umbrella;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ForgetActivityTest {

    @After
    public void tearDown() throws Exception {
        AppTestSupport.resetProcessState();
    }

    /**
     * Opens ForgetActivity with the exact Intent the welcome screen started, after checking that
     * the link targets ForgetActivity.
     */
    private ForgetActivity openFromWelcome() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.welcome_tv_forget).performClick();
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(ForgetActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(ForgetActivity.class, next).setup().get();
    }

    @Test
    public void aRegisteredEmailGetsTheResetMail() throws Exception {
        // A fresh address per run means the mail folder filter below matches only this test's
        // mail.
        String email = AppTestSupport.newEmail();
        AppTestSupport.registerUser(email, "secret3", "Cy");
        ForgetActivity forget = openFromWelcome();
        ((EditText) forget.findViewById(R.id.email)).setText(email);
        forget.findViewById(R.id.email_sign_in_button).performClick();

        AppTestSupport.waitFor("reset", forget::isFinishing);
        assertEquals(forget.getString(R.string.str_send_email_success), ShadowToast.getTextOfLatestToast());
        // Mail files are matched by the address in their name; exactly one must exist and its body
        // must contain request_password_reset.
        File[] mails = new File("stubs/server/run/mail").listFiles((dir, name) -> name.contains(email));
        assertEquals(1, mails.length);
        assertTrue(new String(Files.readAllBytes(mails[0].toPath()), "UTF-8").contains("request_password_reset"));
    }

    @Test
    public void anEmptyEmailShowsTheRequiredError() {
        ForgetActivity forget = openFromWelcome();
        // The field is left empty, so the click must fail validation before any request is made.
        forget.findViewById(R.id.email_sign_in_button).performClick();
        assertEquals(forget.getString(R.string.error_field_required),
                ((EditText) forget.findViewById(R.id.email)).getError().toString());
        assertFalse(forget.isFinishing());
    }
}
