/*
 * Base for detail-page items; each subclass fills its own fields from one JSONObject.
 */
package com.priribex.car.entity.json;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class DynamicDetailsParent {
    public abstract void parserJson(JSONObject json) throws JSONException;
}
