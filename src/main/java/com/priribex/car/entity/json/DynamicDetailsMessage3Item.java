/*
 * A detail type with no fields; parserJson ignores its argument.
 */
package com.priribex.car.entity.json;

import org.json.JSONException;
import org.json.JSONObject;

public class DynamicDetailsMessage3Item extends DynamicDetailsParent {
	@Override
	public void parserJson(JSONObject json) throws JSONException {

	}
}
