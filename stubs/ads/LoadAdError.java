// Stand-in for the ad service: the error an ad reports when it fails to load.
package ads;

public class LoadAdError extends AdError {
}
