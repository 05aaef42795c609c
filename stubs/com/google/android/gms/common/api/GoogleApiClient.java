// Stand-in for Google Play services' GoogleApiClient: only a type here; no client is ever made
// (GameHelper.getApiClient() returns null).
package com.google.android.gms.common.api;

public interface GoogleApiClient {
}
