/*
 * The list-view twin of DynamicDetailsMessage1Item: it uses the same cn_ keys and ContentItem
 * parts, but reads cn_cook only after the content array.
 */
package com.priribex.car.entity.json;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageItem extends DynamicParent {
	private int id;
	private String title;
	private String time;
	private int comment;
	private String name;
	/**
	 * Created once and never replaced, so each parserJson call appends more parts to the same
	 * list.
	 */
	private List<ContentItem> mContentItems = new ArrayList<ContentItem>();
	@Override
	public void parserJson(JSONObject json) throws JSONException {
		if(json!=null){
			id=json.getInt("cn_id");
			title=json.getString("cn_title");
			name=json.getString("cn_name");
			comment=json.getInt("cn_num");
			JSONArray content=json.getJSONArray("content");
			for(int i=0;i<content.length();i++){
				JSONObject contentPMember=content.getJSONObject(i);
				ContentItem contentItem=new ContentItem();
				contentItem.parserJson(contentPMember);
				mContentItems.add(contentItem);
			}
				// Read last, so a content element that fails throws before time is set, and time
				// stays null.
				time=json.getString("cn_cook");
		}
	}
	public int getComment() {
		return comment;
	}	
	public int getId(){
		return id;
	}
	public String getTitle(){
		return title;
	}
	public String getName() {
		return name;
	}
	public List<ContentItem> getContentItems(){
		return mContentItems;
	}
	public String getTime() {
		return time;
	}

	/**
	 * An inner class that needs an enclosing MessageItem; absent keys give empty strings, not
	 * null.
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
