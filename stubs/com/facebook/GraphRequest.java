// Stand-in for the Facebook SDK's Graph request: no network; answers with the requested fields of the token's account.
package com.facebook;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken mAccessToken;
    private final Bundle mParameters;
    private final Callback mCallback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        mAccessToken = accessToken;
        mParameters = parameters;
        mCallback = callback;
    }

    /**
     * Answers at once from the login extras, with no network and ignoring graphPath; the SDK calls
     * back later.
     */
    public void executeAsync() {
        JSONObject jsonObject = null;
        if (null != mAccessToken) {
            Map<String, Object> fields = new HashMap<>();
            for (String field : mParameters.getString("fields", "").split(",")) {
                fields.put(field, mAccessToken.mAccount.getString(field));
            }
            jsonObject = new JSONObject(fields);
        }
        mCallback.onCompleted(new GraphResponse(jsonObject));
    }
}
