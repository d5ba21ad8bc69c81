/*
 * A list-view question parsed from pb_-prefixed keys, with optional nested reply and user objects;
 * the detail variant reads be_ keys instead.
 */
package com.priribex.car.entity.json;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionsItem extends DynamicParent {
	private int id;
	private String issueTime;
	private String title;
	private String content;
	private int see;//浏览量
	private int reply;
	private String replyTime;
	private String replyContent;
	private String replyName;
	private int UserId;
	private String UserName;
	private String UserImg;

	@Override
	public void parserJson(JSONObject json) throws JSONException {
		if(json!=null){
			id=json.getInt("pb_id");
			// issueTime is stored without truncation.
			issueTime=json.getString("pb_cook");
			title=json.getString("pb_title");
			content=json.getString("pb_content");
			// see is filled from pb_give.
			see=json.getInt("pb_give");
			reply=json.getInt("pb_num");
			// reply and user are optional: an absent or non-object value skips its branch and
			// leaves nulls and 0, but a present object must contain every key read.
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
