// Stand-in for the Facebook SDK's Graph API response (com.facebook.GraphResponse): its error, or
// none when the request went through.
package com.facebook;

public class GraphResponse {
    private final FacebookRequestError error;

    public GraphResponse(FacebookRequestError error) {
        this.error = error;
    }

    public FacebookRequestError getError() {
        return error;
    }
}
