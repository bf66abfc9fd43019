package com.facebook;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Facebook SDK's GraphRequest: the request for the user's friends who play answers at once with
 * the ids in FRIENDS, each as an object with its "id", as the SDK's list does. FRIENDS is empty unless a test fills it.
 */
public final class GraphRequest {
    public static final List<String> FRIENDS = new ArrayList<>();

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    private final GraphJSONArrayCallback callback;

    private GraphRequest(GraphJSONArrayCallback callback) {
        this.callback = callback;
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, GraphJSONArrayCallback callback) {
        return new GraphRequest(callback);
    }

    public void executeAsync() {
        JSONArray friends = new JSONArray();
        for (String id : FRIENDS)
            friends.put(new JSONObject(Map.of("id", id)));
        // Answers before returning, on the caller's thread, with no request made; the access token
        // is ignored.
        callback.onCompleted(friends, new GraphResponse());
    }
}
