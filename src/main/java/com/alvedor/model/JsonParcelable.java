/*
 * Lets a model travel in a parcel as a single JSON string. writeToParcel turns the whole object
 * into JSON with a new Gson, and JsonCreator turns that string back into an object of the class it
 * was given. Each subclass here declares a static CREATOR built from JsonCreator for its own
 * class, which the platform uses to rebuild it.
 */
package com.alvedor.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.lang.reflect.Array;

/**
 * A model that travels in a parcel as its Gson JSON, so every field goes with it.
 */
public abstract class JsonParcelable implements Parcelable {

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Exactly one string is written, so reading must be exactly one readString, as
        // createFromParcel does. Fields Gson skips, such as transient ones, do not survive the
        // trip.
        dest.writeString(new Gson().toJson(this));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static class JsonCreator<T> implements Creator<T> {
        private final Class<T> type;

        public JsonCreator(Class<T> type) {
            this.type = type;
        }

        @Override
        public T createFromParcel(Parcel in) {
            // type should be the concrete subclass, or the JSON is read into the wrong shape.
            return new Gson().fromJson(in.readString(), type);
        }

        @Override
        @SuppressWarnings("unchecked")
        public T[] newArray(int size) {
            // Array.newInstance makes an array of the real element type, so the cast gives e.g. a
            // true Order[].
            return (T[]) Array.newInstance(type, size);
        }
    }
}
