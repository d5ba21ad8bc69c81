/*
 * Builds the app's server endpoint URLs as constants by appending fixed relative paths to a base
 * address S, which is read once from the system property "car.server" and falls back to a built-in
 * default. All constants are computed when the class is first initialized, so setting the property
 * afterwards changes none of them. The violation-query URL comes from its own property and does
 * not depend on S. The endpoints are grouped by their first path segment: users, chat, friend,
 * complaint and problem, role, news and beauty, plus a few others.
 */
package com.priribex.car.uri;

public class NetConfig {
	/**
	 * Every endpoint below is S plus a path with no leading slash, so a base supplied through the
	 * property must end in a slash; without it, "users/login.do" would be glued onto the last
	 * segment of the base.
	 */
	public static final String S = System.getProperty("car.server", "http://203.0.113.10:80/ZZcar/");
	/**
	 * This is read independently of S, so pointing car.server elsewhere leaves this URL unchanged.
	 */
	public static final String VIOLATION_QUERY = System.getProperty("car.violation", "http://v.juhe.cn/wz/query");
	public static final String START_IMG1 = S+"qidong/pp.jpg";
	public static final String START_IMG2 = S+"qidong/qidong.png";

	/**
	 * LOGIN_Z and LOGIN_Y both target the users segment but use different paths, login.do and
	 * enter.do.
	 */
	public static final String SHONE_REGISTER = S+"users/register.do";
	public static final String SHONE_VER = S+"users/verify.do";
	public static final String LOGIN_Z = S+"users/login.do";
	public static final String LOGIN_Y  = S+"users/enter.do";
	public static final String EXIT_LOGIN  = S+"users/exit.do";
	public static final String REFRESH = S+"users/refresh.do";
	public static final String RESET_PASS = S+"users/reset.do";
	public static final String PERSONAL_UPDATE = S+"users/update.do";
	public static final String PERSONAL_UPDATE_PHONE = S+"users/up.do";

	public static final String QUERY_LOBBY = S+"chat/before.do";
	public static final String QUERY_LOBBY_ALL = S+"chat/type.do";
	public static final String QUERY_LOBBY_POR = S+"chat/query.do";
	public static final String JOIN_LOBBY = S+"chat/join.do";
	public static final String EXIT_LOBBY = S+"chat/exit.do";

	public static final String QUERY_FRIEND = S+"friend/friend_lookid.do";
	public static final String QUERY_FRIEND_DEL= S+"friend/del.do";
	public static final String QUERY_ADD = S+"friend/audit_add.do";
	public static final String QUERY_ADD_LIST = S+"friend/show.do";
	public static final String DELETE_FRIEND = S+"friend/friend_delete.do";
	public static final String AGREE_ADD_FRIEND = S+"friend/audit_update.do";
	public static final String SEARCH_FRIENDS_PEOPLE = S+"friend/lookup.do";
	public static final String UP_NOTES = S+"friend/nickname.do";
	
	public static final String REPORT = S+"complaint/add.do";
	public static final String VIOLATION_REPORT = S+"defy/add.do";
	public static final String PROBLEM = S+"problem/add.do";
	public static final String PROPOSAL = S+"proposal/add.do";
	public static final String DYNAMIC_QUESTIONS = S+"problem/showall.do";
	public static final String QUESTIONS_DETAILS = S+"reply/pbreply.do";
	public static final String DISCUSS_QUESTIONS = S+"reply/pbreplyadd.do";
	public static final String MY_PROBLEM = S+"problem/showid.do";
	public static final String DELETE_MY_PROBLEM = S+"problem/del.do";
	public static final String QUESTIONS_SEARCH = S+"problem/look.do";
	
	public static final String SHARE_FACE_SCORE = S+"score/add.do";

	public static final String CARPORT_ADD = S+"role/add.do";
	public static final String CARPORT_DEL = S+"role/delete.do";
	public static final String CARPORT_LOOK = S+"role/look.do";
	public static final String CARPORT_UPDATE = S+"role/up.do";

	/**
	 * PUBLISHED_DYNAMIC and CAR_REVIEWS resolve to the same news/add.do path, so editing one of
	 * them does not move the other.
	 */
	public static final String DYNAMIC_COMMENT =  S+"news/showall.do";
	public static final String MY_CAR_REVIEWS =  S+"news/showid.do";
	public static final String DELETE_CAR_REVIEWS =  S+"news/del.do";
	public static final String PUBLISHED_DYNAMIC =  S+"news/add.do";
	public static final String DYNAMIC_MESSAGE = S+"carnews/showall.do";
	public static final String COMMENT_DETAILS = S+"reply/nereply.do";
	public static final String MESSAGE_DETAILS =  S+"reply/careply.do";
	public static final String BELLE_DETAILS = S+"reply/bereply.do";
	public static final String DISCUSS_NEWS =  S+"reply/careplyadd.do";
	public static final String DIAN_ZAN1 = S+"news/laud.do";
	public static final String BEAUTY = S+"beauty/add.do";
	public static final String DISCUSS_COMMENT = S+"reply/nereplyadd.do";
	public static final String DISCUSS_BELLE = S+"reply/bereplyadd.do";
	public static final String DYNAMIC_BELLE = S+"beauty/showall.do";
	public static final String MY_BEAUTY = S+"beauty/showid.do";
	public static final String DELETE_BEAUTY = S+"beauty/del.do";
	public static final String DIAN_ZAN2 = S+"beauty/laud.do";
	public static final String CAR_REVIEWS = S+"news/add.do";

	public static final String CAR_ALL = S+"cartype/all.do" ;
	public static final String SEARCH_FRIENDS_GROUP = S+"personal/discover.do" ;
	public static final String CAR_JOIN_GROUP = S+"chat/joinp.do";
	public static final String CAR_EXIT_GROUP = S+"chat/exitp.do";
	public static final String CAR_QUERY_GROUP = S+"chat/check.do";
	public static final String CAR_GROUP_LIST = S+"chat/chat_add.do" ;


	/**
	 * This is meant for comparison with an HTTP status code, where 200 is the standard success
	 * status.
	 */
	public static final int REQUEST_OK = 200;
}
