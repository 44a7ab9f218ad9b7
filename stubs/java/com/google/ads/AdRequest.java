// Stand-in for the ad service's AdRequest. The ad service is not rebuilt: no ad is ever delivered.
package com.google.ads;

public class AdRequest {

    public enum ErrorCode {
        /**
         * Only NO_FILL here; the real enum has more codes.
         */
        NO_FILL
    }
}
