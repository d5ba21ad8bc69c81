/*
 * Parses a header record with mu_ keys into id, title, icon, net and content. It stands alone and
 * is neither a DynamicParent nor a DynamicDetailsParent subtype.
 */
package com.priribex.car.entity.json;

import org.json.JSONException;
import org.json.JSONObject;

public class DynamicHeadItem  {
	private int id;
	private String title;
	private String icon;
	private String net;
	private String content;
	
	public void parserJson(JSONObject json) throws JSONException {
		if(json!=null){
			id=json.getInt("mu_id");
			// The key is read exactly as mu_titile. Only mu_content is optional, and it becomes an
			// empty string when absent.
			title=json.getString("mu_titile");
			icon=json.getString("mu_img");
			net=json.getString("mu_infor");
			content=json.optString("mu_content");
		}
	}
	

	
	public int getId() {
		return id;
	}




	public String getTitle() {
		return title;
	}




	public String getIcon() {
		return icon;
	}




	public String getNet() {
		return net;
	}




	public String getContent() {
		return content;
	}
}
