// Stand-in for the Facebook SDK's Graph API request (com.facebook.GraphRequest), for the one request
// the app sends: the signed-in user's friends who play the game (/me/friends). It holds the device
// user's friends who play (id, name, picture); a token other than the current one is refused, as the
// Graph API refuses an expired token. Answers arrive on the main looper.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    /** The device's Facebook user's friends who play this game: id and name. */
    public static final String[][] FRIENDS = {{"7071700101", "Ann Lee"}, {"7071700102", "Bo Park"}, {"7071700103", "Cy Ito"}};

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    private final AccessToken token;
    private final GraphJSONArrayCallback callback;

    private GraphRequest(AccessToken token, GraphJSONArrayCallback callback) {
        this.token = token;
        this.callback = callback;
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, GraphJSONArrayCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (token == null || token != AccessToken.getCurrentAccessToken()) {
                callback.onCompleted(null, new GraphResponse(new FacebookRequestError(190, "Error validating access token")));
                return;
            }
            JSONArray friends = new JSONArray();
            try {
                for (String[] friend : FRIENDS) {
                    JSONObject picture = new JSONObject().put("data", new JSONObject()
                            .put("url", "https://facebook.example/picture/" + friend[0] + ".png"));
                    friends.put(new JSONObject().put("id", friend[0]).put("name", friend[1]).put("picture", picture));
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            callback.onCompleted(friends, new GraphResponse(null));
        });
    }
}
