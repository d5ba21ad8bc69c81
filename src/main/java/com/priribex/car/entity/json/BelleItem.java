/*
 * Parses one JSON record with be_-prefixed keys and nested user and img objects into a flat item.
 * Getters return null or zero until parserJson runs on a non-null object. A null argument leaves
 * every field untouched, and only praise can be changed afterwards.
 */
package com.priribex.car.entity.json;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BelleItem extends DynamicParent{
	private String title;
	private String content;
	private List<String> imgList;
	private int id;
	private String time;
	private int praise;
	private int reply;
	private int userId;
	private String userName;
	private String userIcon;
	@Override
	public void parserJson(JSONObject json) throws JSONException {
		if(json!=null){
			title=json.getString("be_title");
			content=json.getString("be_content");
			imgList=new ArrayList<String>();
			// img must exist, or getJSONObject throws. photo may be absent or not an array, which
			// leaves imgList empty rather than null.
			if(json.getJSONObject("img").optJSONArray("photo")!=null){
				JSONArray img=json.getJSONObject("img").getJSONArray("photo");
				for(int i=0;i<img.length();i++){
				imgList.add(img.optString(i));
				}
			}
			id=json.getInt("be_id");
			JSONObject usr=json.getJSONObject("user");
			userId=usr.getInt("us_id");
			userName=usr.getString("us_nickname");
			userIcon=usr.getString("us_img");
			praise=json.getInt("be_give");
			reply=json.getInt("be_num");
			time=json.getString("be_cook");
			// Keeps the first 15 characters. If be_cook is shorter than that, a
			// StringIndexOutOfBoundsException is thrown after all other fields have been set.
			time=time.substring(0, 15);
		}
	}

	/**
	 * The only mutator: it lets the praise count change after parsing without parsing again.
	 */
	public void setPraise(int praise) {
		this.praise = praise;
	}

	public String getTitle(){
		return title;
	}
	public String getContent(){
		return content;
	}
	public List<String> getImgList(){
		return imgList;
	}
	public int getId(){
		return id;
	}
	public String getTime() {
		return time;
	}

	public int getPraise() {
		return praise;
	}
	public int getReply() {
		return reply;
	}
	public int getUserId() {
		return userId;
	}
	public String getUserName() {
		return userName;
	}
	public String getUserIcon() {
		return userIcon;
	}
}
