/*
 * Sends a password-reset request for the typed email. An empty field shows a required-field error.
 * Otherwise ParseUser.requestPasswordResetInBackground runs behind a progress dialog, and its
 * callback either shows an error toast and stays, or shows a success toast and finishes.
 */
package com.mt.umbrella;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.RequestPasswordResetCallback;

public class ForgetActivity extends BaseAppActivity {
	private EditText mEmailView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget);
		setupToolbar();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbarTitle.setText(R.string.title_activity_forget);
		mEmailView = (EditText) findViewById(R.id.email);
		findViewById(R.id.email_sign_in_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The text is not trimmed, so a field holding only spaces passes the empty
						// check and is sent.
						String mEmail = mEmailView.getText().toString();
						// Clears the previous error first so it does not stay shown after a
						// corrected retry.
						mEmailView.setError(null);
						if (TextUtils.isEmpty(mEmail)) {
							mEmailView.setError(getString(R.string.error_field_required));
						} else {
							showProgressDialog();
							ParseUser.requestPasswordResetInBackground(mEmail, new RequestPasswordResetCallback() {
								public void done(ParseException e) {
									dismissProgressDialog();
									if (e != null) {
										showToast(getString(R.string.error_reset_password));
									} else {
										showToast(getString(R.string.str_send_email_success));
										finish();
									}
								}
							});
						}
					}
				});
	}
}
