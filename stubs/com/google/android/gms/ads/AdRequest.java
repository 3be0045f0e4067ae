/*
 * Stand-in for the ad service's SDK (com.google.android.gms.ads), which is not rebuilt here: a
 * request for an ad. It carries nothing, since the stand-in fetches no ad.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    public static final class Builder {

        /**
         * The device id is dropped, unlike the SDK's builder, which adds it to the request.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
