/*
 * Stand-in for HttpCallback of the Volley fork with extras (volley "ext", package
 * com.android.volley.ext), which is not on Maven Central: the callbacks of HttpTools' upload and
 * download, delivered on the main thread.
 */
package com.android.volley.ext;

public interface HttpCallback {
    void onStart();

    void onFinish();

    void onResult(String result);

    void onError(Exception e);

    void onCancelled();

    void onLoading(long count, long current);
}
