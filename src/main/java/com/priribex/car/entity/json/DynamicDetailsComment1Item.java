/*
 * The detail-page version of CommentItem: it reads ne_ keys but no title. It takes content,
 * images, counters and time, plus the nested user's id, nickname and image. A null argument leaves
 * every field unset.
 */
package com.priribex.car.entity.json;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DynamicDetailsComment1Item extends DynamicDetailsParent{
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
			content=json.getString("ne_content");
			imgList = new ArrayList<String>();
			// img is required and throws when absent; a missing or non-array photo leaves imgList
			// empty rather than null.
			if(json.getJSONObject("img").optJSONArray("photo")!=null){
				JSONArray img=json.getJSONObject("img").getJSONArray("photo");
				for(int i=0;i<img.length();i++){
					imgList.add(img.optString(i));
				}
			}
			id=json.getInt("ne_id");
			JSONObject usr=json.getJSONObject("user");
			userId=usr.getInt("us_id");
			userName=usr.getString("us_nickname");
			userIcon=usr.getString("us_img");
			praise=json.getInt("ne_give");
			reply=json.getInt("ne_num");
			time=json.getString("ne_cook");
			// Truncates ne_cook to 15 characters, so a 19-character value keeps indices 0 to 14
			// and anything shorter throws.
			time=time.substring(0, 15);
		}

	}

	public String getContent() {
		return content;
	}

	public List<String> getImgList() {
		return imgList;
	}

	public int getId() {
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
