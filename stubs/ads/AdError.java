// Stand-in for the ad service: the error an ad reports when it fails to show.
package ads;

public class AdError {
}
