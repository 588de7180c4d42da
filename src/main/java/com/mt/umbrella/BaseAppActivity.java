/*
 * Base activity with a custom toolbar title, a reusable loading dialog, short toasts, and the home
 * button closing the screen.
 */
package com.mt.umbrella;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.mt.view.RotateLoadingDialog;

/**
 * 本版本页面的基类：工具栏、加载框与提示
 */
public class BaseAppActivity extends AppCompatActivity {

    protected TextView toolbarTitle;
    private RotateLoadingDialog mProgressDialog;

    /**
     * 布局需包含toolbar与toolbar_title，标题显示在toolbar_title中
     */
    public void setupToolbar() {
        // Must run after setContentView. getSupportActionBar is non-null only once
        // setSupportActionBar has been called, and the layout must contain both ids.
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home/up arrow simply finishes this activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void showProgressDialog() {
        // The dialog is created on first use and reused afterwards.
        if (mProgressDialog == null) {
            mProgressDialog = new RotateLoadingDialog(this);
        }
        // Skipped while the activity is finishing, because showing a dialog on a closing window
        // fails.
        if (!mProgressDialog.isShowing() && !isFinishing()) {
            mProgressDialog.show();
        }
    }

    /**
     * Safe to call repeatedly or before any show, since the dialog may be null or already hidden.
     */
    public void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }
}
