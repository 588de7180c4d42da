/*
 * Shows a dialog whose content is a rotating loading view from its own layout. Both constructors
 * inflate that layout and call start on the loading view at once, so it is already running before
 * show is called; the one-argument constructor applies the CustomDialog style.
 */
package com.mt.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.mt.umbrella.R;

/**
 * 加载中的dialog
 */
public class RotateLoadingDialog extends Dialog {


    private RotateLoadingView loadingView;//加载中进度条

    public RotateLoadingDialog(Context context) {
        super(context, R.style.CustomDialog);
        initView(context);
    }

    public RotateLoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
        initView(context);
    }

    /**
     * 初始化视图
     * @param context
     */
    private void initView(Context context){

        View layout = LayoutInflater.from(context).inflate(R.layout.dialog_rotate_loading, null);
        setContentView(layout);
        loadingView = (RotateLoadingView) layout.findViewById(R.id.rotate_loading_view);
        loadingView.start();

    }
}
