// Stand-in for the Facebook SDK's Graph response.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final JSONObject mJSONObject;

    GraphResponse(JSONObject jsonObject) {
        mJSONObject = jsonObject;
    }

    public JSONObject getJSONObject() {
        return mJSONObject;
    }
}
