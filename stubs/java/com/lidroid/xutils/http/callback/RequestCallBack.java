// Stand-in for an HTTP library that no registry serves: requests over HttpURLConnection.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * Only onSuccess and onFailure here; xUtils's RequestCallBack also has overridable hooks such as
 * onStart and onLoading.
 */
public abstract class RequestCallBack<T> {
    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);
}
