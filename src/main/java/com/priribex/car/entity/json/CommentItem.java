/*
 * Has the same shape as BelleItem but reads ne_-prefixed keys. It fills title, content, images,
 * counters, time and the nested user's fields from one JSON object, and praise stays settable
 * after parsing.
 */
package com.priribex.car.entity.json;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentItem extends DynamicParent {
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
			title=json.getString("ne_title");
			content=json.getString("ne_content");
			JSONArray img=json.getJSONObject("img").optJSONArray("photo");
			imgList=new ArrayList<String>();
				// A missing img object throws, while a missing or non-array photo leaves imgList
				// empty; entries here are read with getString rather than optString.
				if(img!=null)
					for(int i=0;i<img.length();i++){
					imgList.add(img.getString(i));
					}
				id=json.getInt("ne_id");
				JSONObject usr=json.getJSONObject("user");
				userId=usr.getInt("us_id");
				userName=usr.getString("us_nickname");
				userIcon=usr.getString("us_img");
				praise=json.getInt("ne_give");
				reply=json.getInt("ne_num");
				time=json.getString("ne_cook");
				// Truncates ne_cook to 15 characters, so a value of 19 characters keeps indices 0
				// to 14 and a shorter one throws StringIndexOutOfBoundsException.
				time=time.substring(0, 15);
		}

	}

	/**
	 * Lets the praise count be updated locally after parsing.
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
	public  int getId(){
		return id;
	}
	public String getTime(){
		return time;
	}
	public  int getPraise(){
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
