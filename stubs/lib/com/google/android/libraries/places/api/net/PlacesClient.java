package com.google.android.libraries.places.api.net;

/**
 * Stand-in for the Google Places client (not served on Maven Central); no member of it is called.
 */
public interface PlacesClient {
}
