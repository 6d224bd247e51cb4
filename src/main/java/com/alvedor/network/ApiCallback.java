package com.alvedor.network;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Retrofit callback that sends a 2xx response to onSuccess, any other response to onError and a
 * failed request to onFailure.
 */
public abstract class ApiCallback<T> implements Callback<T> {

    // The callers' two forms; no caller shows what the flags switch, so they switch nothing.
    public ApiCallback(Context context, boolean flag) {
    }

    public ApiCallback(Context context, boolean flag, boolean secondFlag) {
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (response.isSuccessful()) {
            onSuccess(response);
        } else {
            onError(response);
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        onFailure(t);
    }

    protected abstract void onSuccess(Response<T> response);

    protected abstract void onError(Response<T> response);

    protected abstract void onFailure(Throwable t);

    /** The JSON of an error response (the server's status and message), which body() lacks; null when it holds none. */
    protected static JsonObject parseErrorBody(Response<?> response) {
        try {
            return new Gson().fromJson(response.errorBody().charStream(), JsonObject.class);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
