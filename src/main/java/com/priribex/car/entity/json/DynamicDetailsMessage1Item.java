/*
 * Parses a cn_-keyed article record whose body is an ordered array of parts. Each part becomes a
 * ContentItem holding optional text and image strings. Parts are appended in array order to a list
 * created once, so calling parserJson again adds to that list instead of replacing it.
 */
package com.priribex.car.entity.json;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DynamicDetailsMessage1Item extends DynamicDetailsParent {
	private int id;
	private String title;
	private String time;
	private int comment;
	private String name;
	private List<ContentItem> mContentItems = new ArrayList<ContentItem>();
	@Override
	public void parserJson(JSONObject json) throws JSONException {
		if(json!=null){
			id=json.getInt("cn_id");
			title=json.getString("cn_title");
			name=json.getString("cn_name");
			comment=json.getInt("cn_num");
			time=json.getString("cn_cook");
			// content must be an array of objects; a non-object element throws and stops parsing,
			// and any parts already added stay in the list.
			JSONArray content=json.getJSONArray("content");
			for(int i=0;i<content.length();i++){
				JSONObject contentPMember=content.getJSONObject(i);
				ContentItem contentItem=new ContentItem();
				contentItem.parserJson(contentPMember);
				mContentItems.add(contentItem);
			}
		}
	}
	public int getId(){
		return id;
	}
	public String getTitle(){
		return title;
	}
	public List<ContentItem> getContentItems(){
		return mContentItems;
	}
	public int getComment() {
		return comment;
	}
	public String getName() {
		return name;
	}
	public String getTime() {
		return time;
	}

	/**
	 * An inner, non-static class, so creating one needs an enclosing instance; optString gives
	 * empty strings rather than null for absent keys.
	 */
	public class ContentItem{
		private String txt;
		private String img;
		public void parserJson(JSONObject json) throws JSONException{
			if(json!=null){
				txt=json.optString("cn_content");
				img=json.optString("cn_img");
			}
			
		}
		public String getTxt() {
			return txt;
		}
		public String getImg() {
			return img;
		}
	}
}
