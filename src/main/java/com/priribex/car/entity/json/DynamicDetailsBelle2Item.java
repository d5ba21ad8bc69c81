/*
 * Parses a flat reply record, using bp_ keys for time and content and us_ keys for the author,
 * into four fields. Null input leaves them unset, and a missing key throws JSONException.
 */
package com.priribex.car.entity.json;

import org.json.JSONException;
import org.json.JSONObject;

public class DynamicDetailsBelle2Item extends DynamicDetailsParent {
	private String content;
	private int id;
	private String time;
	private String name;
	@Override
	public void parserJson(JSONObject json) throws JSONException {
		if(json!=null){
			// id holds the author's us_id, not a reply id, and time is kept at full length.
			id=json.getInt("us_id");
			time=json.getString("bp_cook");
			content=json.getString("bp_content");
			name=json.getString("us_nickname");
		}

	}
	public int getId() {
		return id;
	}
	public String getTime() {
		return time;
	}
	public String getContent() {
		return content;
	}
	public String getName() {
		return name;
	}
}
