/*
 * Signs the user in or registers a new account, then opens the home screen. A button click checks
 * the fields and starts either Parse sign-in or sign-up. Success leads to authenticateLayer, which
 * either authenticates at once or connects first and authenticates in onLayerConnected.
 * onUserAuthenticated ends the flow by opening HomeActivity. The progress dialog shown at the
 * start is dismissed on authentication, on authentication error and on any Parse failure.
 */
package com.mt.umbrella;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.layer.sdk.exceptions.LayerException;
import com.mt.entity.UmbrellaUser;
import com.mt.layer.LayerCallbacks;
import com.mt.layer.LayerImpl;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SignUpCallback;

/**
 * 启动页：邮箱和密码登录或注册，Parse登录后再进行Layer认证，认证成功进入主页
 */
public class WelcomeActivity extends BaseAppActivity implements View.OnClickListener, LayerCallbacks {

    private EditText mEmailView;
    private EditText mPasswordView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        setupToolbar();
        toolbarTitle.setText(R.string.app_name);
        mEmailView = (EditText) findViewById(R.id.welcome_email);
        mPasswordView = (EditText) findViewById(R.id.welcome_password);
        findViewById(R.id.welcome_btn_sign_in).setOnClickListener(this);
        findViewById(R.id.welcome_btn_register).setOnClickListener(this);
        findViewById(R.id.welcome_tv_forget).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.welcome_btn_sign_in:
                // Sign-in and register share one field check, and neither starts unless it passes.
                if (checkFields()) signIn();
                break;
            case R.id.welcome_btn_register:
                if (checkFields()) register();
                break;
            case R.id.welcome_tv_forget:
                startActivity(new Intent(this, ForgetActivity.class));
                break;
        }
    }

    /**
     * 空的输入框显示error_field_required
     */
    private boolean checkFields() {
        // Clears errors left from the last attempt. With both fields empty only the email error
        // shows, because the email is checked first.
        mEmailView.setError(null);
        mPasswordView.setError(null);
        if (TextUtils.isEmpty(mEmailView.getText())) {
            mEmailView.setError(getString(R.string.error_field_required));
            mEmailView.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(mPasswordView.getText())) {
            mPasswordView.setError(getString(R.string.error_field_required));
            mPasswordView.requestFocus();
            return false;
        }
        return true;
    }

    private void signIn() {
        showProgressDialog();
        ParseUser.logInInBackground(mEmailView.getText().toString(), mPasswordView.getText().toString(),
                new LogInCallback() {
                    @Override
                    public void done(ParseUser user, ParseException e) {
                        // Only a returned user with no exception counts as success.
                        if (user != null && e == null) {
                            authenticateLayer();
                        } else {
                            dismissProgressDialog();
                            showToast(getString(R.string.error_sign_in));
                        }
                    }
                });
    }

    private void register() {
        showProgressDialog();
        String email = mEmailView.getText().toString();
        UmbrellaUser user = new UmbrellaUser();
        // The email is stored both as username and as email, so the same text the user typed can
        // later be used to sign in.
        user.setUsername(email);
        user.setEmail(email);
        user.setPassword(mPasswordView.getText().toString());
        user.signUpInBackground(new SignUpCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    authenticateLayer();
                } else {
                    dismissProgressDialog();
                    // The Parse message is appended to give the reason for the failure.
                    showToast(getString(R.string.error_register) + " " + e.getMessage());
                }
            }
        });
    }

    private void authenticateLayer() {
        // Hands this activity to LayerImpl before any connect or authenticate call; it implements
        // LayerCallbacks, and the callback methods below carry the result.
        LayerImpl.setContext(this);
        // 退出登录会断开Layer连接，未连接时先连接，连接成功后在onLayerConnected中认证
        if (LayerImpl.isConnected()) LayerImpl.authenticateUser();
        else LayerImpl.connectClient();
    }

    @Override
    public void onUserAuthenticated(String userId) {
        dismissProgressDialog();
        startActivity(new Intent(this, HomeActivity.class));
        // Finishing keeps the back button from returning to the sign-in screen.
        finish();
    }

    @Override
    public void onUserAuthenticatedError(LayerException error) {
        dismissProgressDialog();
        showToast(getString(R.string.error_sign_in));
    }

    @Override
    public void onLayerConnected() {
        // The second step of the not-yet-connected path in authenticateLayer.
        LayerImpl.authenticateUser();
    }

    @Override
    public void onLayerConnectionError(LayerException e) {
        showToast(e.getMessage());
    }

    @Override
    public void onLayerDisconnected() {
    }

    @Override
    public void onUserDeauthenticated() {
    }
}
