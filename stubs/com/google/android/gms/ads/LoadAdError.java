// Stand-in for the ad service: the error an ad reports when it fails to load.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
}
