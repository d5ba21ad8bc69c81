/*
 * Base for list items; each subclass fills itself from one JSONObject in parserJson.
 */
package com.priribex.car.entity.json;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class DynamicParent {
    public abstract void parserJson(JSONObject json) throws JSONException;
}
