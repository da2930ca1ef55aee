// Stand-in for the ad service: the error an ad reports when it fails to show.
package com.google.android.gms.ads;

public class AdError {
}
