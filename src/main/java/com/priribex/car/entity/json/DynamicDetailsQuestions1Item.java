/*
 * Parses a question record, with its first reply and its asker, into flat fields for a detail
 * page. Top-level keys use the be_ prefix, while reply and user are optional nested objects. When
 * either is absent, its fields stay null or zero. toString dumps every field.
 */
package com.priribex.car.entity.json;

import org.json.JSONException;
import org.json.JSONObject;

public class DynamicDetailsQuestions1Item extends DynamicDetailsParent{
	private int id;
	private String issueTime;
	private String title;
	private String content;
	private int see;//浏览量
	private int reply;
	private String replyTime;
	private String replyContent;
	private String replyName;
	/**
	 * Set only when the user object is present; otherwise 0 and null.
	 */
	private int UserId;
	private String UserName;
	private String UserImg;

	@Override
	public String toString() {
		return "DynamicDetailsQuestions1Item{" +
				"id=" + id +
				", issueTime='" + issueTime + '\'' +
				", title='" + title + '\'' +
				", content='" + content + '\'' +
				", see=" + see +
				", reply=" + reply +
				", replyTime='" + replyTime + '\'' +
				", replyContent='" + replyContent + '\'' +
				", replyName='" + replyName + '\'' +
				", UserId=" + UserId +
				", UserName='" + UserName + '\'' +
				", UserImg='" + UserImg + '\'' +
				'}';
	}

	@Override
	public void parserJson(JSONObject json) throws JSONException {
		if(json!=null){
			
			id=json.getInt("be_id");
			// Unlike the Belle and Comment items, the issue time is stored at full length.
			issueTime=json.getString("be_cook");
			title=json.getString("be_title");
			content=json.getString("be_content");
			// see takes be_give, the key that the sibling items store as praise.
			see=json.getInt("be_give");
			reply=json.getInt("be_num");
			// optJSONObject returns null for a missing or non-object reply, so this branch is
			// skipped instead of throwing; inside the branch, every key is still required.
			JSONObject replyJson=json.optJSONObject("reply");
			if(replyJson!=null){
			replyTime=replyJson.getString("pp_cook");
			replyContent=replyJson.getString("pp_content");
			replyName=replyJson.getString("us_nickname");
			}
			JSONObject user=json.optJSONObject("user");
			if(user!=null){
			UserId=user.getInt("us_id");
			UserName=user.getString("us_nickname");
			UserImg=user.getString("us_img");
			}
		}
	}

	public int getId() {
		return id;
	}

	public String getIssueTime() {
		return issueTime;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public int getSee() {
		return see;
	}

	public int getReply() {
		return reply;
	}

	public String getReplyTime() {
		return replyTime;
	}

	public String getReplyContent() {
		return replyContent;
	}

	public String getReplyName() {
		return replyName;
	}

	public int getUserId() {
		return UserId;
	}

	public String getUserName() {
		return UserName;
	}

	public String getUserImg() {
		return UserImg;
	}
}
