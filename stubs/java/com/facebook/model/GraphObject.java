// Stand-in for the Facebook SDK's GraphObject: a JSON object of the stand-in Graph.
package com.facebook.model;

import org.json.JSONObject;

public interface GraphObject {
    JSONObject getInnerJSONObject();
}
