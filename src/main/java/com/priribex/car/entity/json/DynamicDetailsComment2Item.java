/*
 * Parses a flat reply record, using np_ keys for time and content and us_ keys for the author,
 * into four fields. Null input leaves them unset.
 */
package com.priribex.car.entity.json;

import org.json.JSONException;
import org.json.JSONObject;

public class DynamicDetailsComment2Item extends DynamicDetailsParent{
	private String content;
	private int id;
	private String time;
	private String name;

	@Override
	public void parserJson(JSONObject json) throws JSONException {
		if(json!=null){
			// id is the author's us_id, as in the sibling reply items, and time is not truncated.
			id=json.getInt("us_id");
			time=json.getString("np_cook");
			content=json.getString("np_content");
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
