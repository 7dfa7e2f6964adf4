package ads;

/** Stand-in for the ad network's load request (no ad service here); it carries nothing. */
public class AdLoadRequest {

    public static class Builder {
        public AdLoadRequest build() {
            return new AdLoadRequest();
        }
    }
}
