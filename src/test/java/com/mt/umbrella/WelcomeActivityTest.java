package com.mt.umbrella;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @After
    public void tearDown() throws Exception {
        AppTestSupport.resetProcessState();
    }

    @Test
    public void signInOpensHomeWithTheWeatherPage() throws Exception {
        String email = AppTestSupport.newEmail();
        AppTestSupport.registerUser(email, "secret1", "Ann");
        Phone.bindBleService();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ((EditText) welcome.findViewById(R.id.welcome_email)).setText(email);
        ((EditText) welcome.findViewById(R.id.welcome_password)).setText("secret1");
        welcome.findViewById(R.id.welcome_btn_sign_in).performClick();

        AppTestSupport.waitFor("home", welcome::isFinishing);
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.home_content)
                instanceof com.mt.fragment.WeatherFragment);
    }
}
