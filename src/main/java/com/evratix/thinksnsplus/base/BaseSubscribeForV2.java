/*
 * Splits a request's outcome between subclass hooks. Only onSuccess must be written; the error
 * hooks just log by default.
 */
package com.evratix.thinksnsplus.base;

import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import okhttp3.ResponseBody;
import retrofit2.HttpException;
import rx.Subscriber;

/**
 * A request's subscriber: the answer goes to onSuccess; an HTTP error with the server's message
 * to onCodeError; any other error to onFailure.
 */
public abstract class BaseSubscribeForV2<T> extends Subscriber<T> {
    private static final String TAG = "BaseSubscribeForV2";

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        // For example, a 422 with body {"message":"x"} goes to onCodeError("x", 422), while an
        // HTML 404 page or a body without a message goes to onFailure.
        String message = e instanceof HttpException ? serverMessage((HttpException) e) : null;
        if (message != null) {
            onCodeError(message, ((HttpException) e).code());
        } else {
            onFailure(e);
        }
    }

    @Override
    public void onNext(T t) {
        onSuccess(t);
    }

    protected abstract void onSuccess(T data);

    protected void onCodeError(String message, int code) {
        Log.w(TAG, code + ": " + message);
    }

    protected void onFailure(Throwable throwable) {
        Log.e(TAG, "request failed", throwable);
    }

    /** The "message" of the error's JSON body, or null. */
    private static String serverMessage(HttpException e) {
        try {
            ResponseBody body = e.response().errorBody();
            // Reading the error body consumes it, so it can be read only this once. A missing
            // body, non-JSON text or a non-object throws, and the catch turns that into null.
            JsonObject json = JsonParser.parseString(body.string()).getAsJsonObject();
            return json.has("message") ? json.get("message").getAsString() : null;
        } catch (Exception parseError) {
            return null;
        }
    }
}
