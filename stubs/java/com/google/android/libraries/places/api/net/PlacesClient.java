// Stand-in for the Google Places SDK: the client handle (the app makes no calls on it).
package com.google.android.libraries.places.api.net;

public interface PlacesClient {
}
