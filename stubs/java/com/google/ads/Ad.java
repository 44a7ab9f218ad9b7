// Stand-in for the ad service's Ad type. The ad service is not rebuilt: no ad is ever delivered.
package com.google.ads;

public interface Ad {
}
