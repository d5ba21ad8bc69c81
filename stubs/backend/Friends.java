// Stand-in for the app's backend (see BackendServer): friendships and friend requests (friend/*.do).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.List;

import static backend.BackendServer.fail;
import static backend.BackendServer.num;
import static backend.BackendServer.o;
import static backend.BackendServer.ok;
import static backend.BackendServer.pub;
import static backend.BackendServer.str;

/**
 * friend/*.do: friend requests (table audits: au_id, us_id1 asks us_id2, au_infor, au_name, au_review, au_del1/2)
 * and friendships, one row per side (table friends: fr_id, us_id owner, fr_uid the friend, fr_nickname the owner's remark).
 */
class Friends {
    private static final String AGREED = "已同意";
    private final BackendServer s;

    Friends(BackendServer s) {
        this.s = s;
        s.route("friend/friend_lookid.do", this::list);
        s.route("friend/audit_add.do", this::ask);
        s.route("friend/audit_update.do", this::agree);
        s.route("friend/show.do", this::requests);
        s.route("friend/del.do", this::hide);
        s.route("friend/friend_delete.do", this::delete);
        s.route("friend/nickname.do", this::remark);
        s.route("friend/lookup.do", this::lookup);
    }

    private JsonObject find(int owner, int other) {
        for (JsonObject f : s.rows("friends")) if (num(f, "us_id") == owner && num(f, "fr_uid") == other) return f;
        return null;
    }

    private void befriend(int owner, int other, String remark) {
        if (find(owner, other) == null) s.insert("friends", "fr_id", o("us_id", owner, "fr_uid", other, "fr_nickname", remark));
    }

    /** My friends; us_name carries the fr_id that remark and delete send back. */
    private JsonObject list(BackendServer.Req r) {
        JsonArray a = new JsonArray();
        for (JsonObject f : s.rows("friends")) {
            JsonObject u = s.user(num(f, "fr_uid"));
            if (num(f, "us_id") != r.i("us_id") || u == null) continue;
            JsonObject p = pub(u);
            p.addProperty("us_name", String.valueOf(num(f, "fr_id")));
            p.addProperty("fr_nickname", str(f, "fr_nickname"));
            a.add(p);
        }
        return ok("", "result", a);
    }

    /** A request; when the other side has already asked me, that request's au_id comes back to be accepted. */
    private JsonObject ask(BackendServer.Req r) {
        int me = r.i("us_id1"), to = r.i("us_id2");
        if (s.user(me) == null || s.user(to) == null || me == to) return fail(400, "用户不存在");
        if (find(me, to) != null) return fail(400, "你们已经是好友了");
        for (JsonObject a : s.rows("audits")) {
            if (AGREED.equals(str(a, "au_review"))) continue;
            if (num(a, "us_id1") == to && num(a, "us_id2") == me) return ok("对方已请求添加你为好友", "au_id", num(a, "au_id"));
            if (num(a, "us_id1") == me && num(a, "us_id2") == to) s.table("audits").remove(num(a, "au_id"));
        }
        s.insert("audits", "au_id", o("us_id1", me, "us_id2", to, "au_infor", r.s("au_infor"), "au_name", r.s("au_name"),
                "au_review", "等待验证", "au_del1", 0, "au_del2", 0, "au_time", BackendServer.now()));
        return ok("好友请求已发送");
    }

    /** Accepting: both sides become friends, each with their own remark. */
    private JsonObject agree(BackendServer.Req r) {
        JsonObject a = s.row("audits", r.i("au_id"));
        if (a == null) return fail(400, "好友请求不存在");
        a.addProperty("au_review", AGREED);
        befriend(num(a, "us_id2"), num(a, "us_id1"), r.s("fr_nickname"));
        befriend(num(a, "us_id1"), num(a, "us_id2"), str(a, "au_name"));
        return ok("添加成功");
    }

    /** Requests I sent or got, newest first, each with the other person's profile. */
    private JsonObject requests(BackendServer.Req r) {
        int me = r.i("us_id");
        JsonArray out = new JsonArray();
        List<JsonObject> rows = s.rows("audits");
        Collections.reverse(rows);
        for (JsonObject a : rows) {
            int u1 = num(a, "us_id1"), u2 = num(a, "us_id2");
            if (u1 != me && u2 != me) continue;
            JsonObject other = s.user(u1 == me ? u2 : u1), row = a.deepCopy();
            row.addProperty("img", str(other, "us_img"));
            row.addProperty("nickanme", str(other, "us_nickname"));
            row.addProperty("nickname", str(other, "us_nickname"));
            row.addProperty("birthday", str(other, "us_birthday"));
            row.addProperty("sex", str(other, "us_sex"));
            out.add(row);
        }
        return ok("", "audit", out);
    }

    /** Hides a request on one side (au_del1 or au_del2 = 1). */
    private JsonObject hide(BackendServer.Req r) {
        JsonObject a = s.row("audits", r.i("au_id"));
        if (a == null) return fail(400, "好友请求不存在");
        for (String k : new String[]{"au_del1", "au_del2"}) if (r.has(k)) a.addProperty(k, r.i(k));
        return ok("删除成功");
    }

    /** Ends a friendship on both sides. */
    private JsonObject delete(BackendServer.Req r) {
        JsonObject f = s.row("friends", r.i("fr_id"));
        if (f == null) return fail(400, "好友不存在");
        JsonObject mirror = find(num(f, "fr_uid"), num(f, "us_id"));
        s.table("friends").remove(num(f, "fr_id"));
        if (mirror != null) s.table("friends").remove(num(mirror, "fr_id"));
        return ok("删除成功");
    }

    private JsonObject remark(BackendServer.Req r) {
        JsonObject f = s.row("friends", r.i("fr_id"));
        if (f == null) return fail(400, "好友不存在");
        f.addProperty("fr_nickname", r.s("fr_nickname"));
        return ok("修改成功");
    }

    /** People whose phone or nickname holds the text given; everyone when none is given. */
    private JsonObject lookup(BackendServer.Req r) {
        String phone = r.s("phone"), name = r.s("nickname");
        JsonArray a = new JsonArray();
        for (JsonObject u : s.rows("users")) {
            boolean all = phone.isEmpty() && name.isEmpty();
            if (all || !phone.isEmpty() && str(u, "us_phone").contains(phone) || !name.isEmpty() && str(u, "us_nickname").contains(name))
                a.add(pub(u));
        }
        return ok("", "result", a);
    }
}
