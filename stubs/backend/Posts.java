// Stand-in for the app's backend (see BackendServer): posts of the four kinds with replies and praise (news, beauty, carnews, problem, reply).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static backend.BackendServer.arr;
import static backend.BackendServer.fail;
import static backend.BackendServer.num;
import static backend.BackendServer.o;
import static backend.BackendServer.ok;
import static backend.BackendServer.str;

/**
 * The community: reviews (news, ne_), beauty posts (beauty, be_), car news (carnews, cn_) and questions (problem, pb_),
 * each in a table named by its prefix with us_id, title, content (as the app sent it, URL-encoded), photos, give
 * (praise, or views for questions), cook (time) and replies [{us_id, content, cook}]; banners in table banners.
 */
class Posts {
    /** Id prefix, area, details route, reply prefix. */
    private static final String[][] KINDS = {{"ne", "news", "nereply", "np"}, {"be", "beauty", "bereply", "bp"},
            {"cn", "carnews", "careply", "ca"}, {"pb", "problem", "pbreply", "pp"}};
    private final BackendServer s;

    Posts(BackendServer s) {
        this.s = s;
        for (String[] k : KINDS) {
            s.route(k[1] + "/showall.do", r -> list(k[0], r, false));
            s.route("reply/" + k[2] + ".do", r -> details(k, r));
            s.route("reply/" + k[2] + "add.do", r -> comment(k, r));
            if (k[0].equals("cn")) continue;
            s.route(k[1] + "/showid.do", r -> list(k[0], r, true));
            s.route(k[1] + "/add.do", r -> add(k[0], r));
            s.route(k[1] + "/del.do", r -> delete(k[0], r));
            s.route(k[1] + "/laud.do", r -> praise(k[0], r));
        }
        s.route("problem/look.do", this::search);
    }

    /** Car news comes from the official account only (the app cannot publish it); each one has a banner. */
    void seed() {
        String[][] news = {
                {"冬季用车保养指南", "气温降低后，电瓶、轮胎和防冻液最容易出问题，出行前请先检查。", "胎压每降低10度约下降0.1bar，记得及时补气。"},
                {"新能源车充电小常识", "日常使用建议把电量保持在20%到80%之间，可以延长电池寿命。", "长途出行前请提前规划沿途的充电站。"},
                {"雨天安全驾驶要点", "雨天路面湿滑，请降低车速并加大跟车距离。", "遇到积水路段不要强行通过，以免发动机进水。"}};
        for (int i = 0; i < news.length; i++) {
            String img = s.image(0x3949AB + i * 0x202000, 0xFFFFFF);
            JsonArray content = new JsonArray();
            content.add(o("cn_content", news[i][1], "cn_img", img));
            content.add(o("cn_content", news[i][2]));
            JsonObject p = s.insert("cn", "cn_id", o("us_id", 1, "cn_title", news[i][0], "cn_name", str(s.user(1), "us_nickname"),
                    "content", content, "cn_give", 0, "cn_cook", BackendServer.now(), "replies", new JsonArray()));
            s.insert("banners", "mu_id", o("mu_titile", news[i][0], "mu_img", img, "mu_infor", String.valueOf(num(p, "cn_id")),
                    "mu_content", news[i][1]));
        }
    }

    /** A post as the feeds and details read it. */
    private JsonObject item(String k, JsonObject p) {
        JsonArray replies = p.getAsJsonArray("replies");
        JsonObject o = o(k + "_id", num(p, k + "_id"), k + "_title", str(p, k + "_title"), k + "_cook", str(p, k + "_cook"),
                k + "_give", num(p, k + "_give"), k + "_num", replies.size());
        if (k.equals("cn")) {
            o.addProperty("cn_name", str(p, "cn_name"));
            o.add("content", p.get("content").deepCopy());
            return o;
        }
        o.addProperty(k + "_content", str(p, k + "_content"));
        o.add("user", s.brief(num(p, "us_id")));
        if (!k.equals("pb")) o.add("img", o("type", "photo", "video", "", "photo", p.get("photos").deepCopy()));
        else if (replies.size() > 0) o.add("reply", reply("pp", replies.get(replies.size() - 1).getAsJsonObject()));
        return o;
    }

    private JsonObject reply(String rp, JsonObject r) {
        return o("us_id", num(r, "us_id"), rp + "_cook", str(r, "cook"), rp + "_content", str(r, "content"),
                "us_nickname", str(s.brief(num(r, "us_id")), "us_nickname"));
    }

    /** A page of posts, newest first: all of them, or one user's. */
    private JsonObject list(String k, BackendServer.Req r, boolean mine) {
        List<JsonObject> list = s.rows(k);
        if (mine) list.removeIf(p -> num(p, "us_id") != r.i("us_id"));
        Collections.reverse(list);
        JsonArray a = new JsonArray();
        for (JsonObject p : BackendServer.page(list, r.i("page"))) a.add(item(k, p));
        return ok("", "beauty", arr(s.rows("banners")), "result", a, "countpage", BackendServer.pages(list.size()));
    }

    /** Questions whose title or text holds the words searched. */
    private JsonObject search(BackendServer.Req r) {
        String q = dec(r.s("pb_title")).trim();
        List<JsonObject> list = s.rows("pb");
        Collections.reverse(list);
        JsonArray a = new JsonArray();
        for (JsonObject p : list)
            if (dec(str(p, "pb_title")).contains(q) || dec(str(p, "pb_content")).contains(q)) a.add(item("pb", p));
        return ok("", "result", a);
    }

    private static String dec(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /** A review or beauty post (text and/or photos) or a question (a title, maybe text). */
    private JsonObject add(String k, BackendServer.Req r) {
        int u = r.i("us_id");
        if (s.user(u) == null) return fail(400, "用户不存在");
        String title = r.s(k + "_title"), content = r.s(k + "_content");
        List<byte[]> files = r.files("file");
        if (k.equals("pb") ? title.trim().isEmpty() : content.trim().isEmpty() && files.isEmpty()) return fail(400, "内容不能为空");
        JsonArray photos = new JsonArray();
        for (byte[] f : files) photos.add(s.saveImage(f));
        s.insert(k, k + "_id", o("us_id", u, k + "_title", title, k + "_content", content, "photos", photos, k + "_give", 0,
                k + "_cook", BackendServer.now(), "replies", new JsonArray()));
        return ok("发布成功");
    }

    /** Deletes a post; when us_id is sent it must be the author's. */
    private JsonObject delete(String k, BackendServer.Req r) {
        JsonObject p = s.row(k, r.i(k + "_id"));
        if (p == null) return fail(400, "该信息已被删除！");
        if (r.has("us_id") && r.i("us_id") != num(p, "us_id")) return fail(401, "只能删除自己的动态");
        s.table(k).remove(num(p, k + "_id"));
        return ok("删除成功");
    }

    private JsonObject praise(String k, BackendServer.Req r) {
        JsonObject p = s.row(k, r.i(k + "_id"));
        if (p == null) return fail(400, "该信息已被删除！");
        p.addProperty(k + "_give", num(p, k + "_give") + 1);
        return ok("点赞成功", k + "_give", num(p, k + "_give"));
    }

    /** A post with all its replies; a question also under be_ keys, and each look at it counts as a view. */
    private JsonObject details(String[] k, BackendServer.Req r) {
        JsonObject p = s.row(k[0], r.i(k[0] + "_id"));
        if (p == null) return fail(400, "该信息已被删除！");
        JsonObject post = item(k[0], p);
        if (k[0].equals("pb")) {
            for (Map.Entry<String, ?> e : post.deepCopy().entrySet())
                if (e.getKey().startsWith("pb_")) post.add("be_" + e.getKey().substring(3), post.get(e.getKey()).deepCopy());
            p.addProperty("pb_give", num(p, "pb_give") + 1);
        }
        JsonArray replies = new JsonArray();
        for (var x : p.getAsJsonArray("replies")) replies.add(reply(k[3], x.getAsJsonObject()));
        return ok("", "result", o("post", post, "reply", replies));
    }

    private JsonObject comment(String[] k, BackendServer.Req r) {
        JsonObject p = s.row(k[0], r.i(k[0] + "_id"));
        if (p == null) return fail(400, "该信息已被删除！");
        if (s.user(r.i("us_id")) == null) return fail(400, "用户不存在");
        String content = r.s(k[3] + "_content");
        if (content.trim().isEmpty()) return fail(400, "评论内容不能为空");
        p.getAsJsonArray("replies").add(o("us_id", r.i("us_id"), "content", content, "cook", BackendServer.now()));
        return ok("评论成功");
    }
}
