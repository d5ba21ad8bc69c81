// Stand-in for the app's backend (see BackendServer): lobbies, car-brand clubs and their members (chat/*.do, cartype/all.do).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

import static backend.BackendServer.arr;
import static backend.BackendServer.fail;
import static backend.BackendServer.num;
import static backend.BackendServer.o;
import static backend.BackendServer.ok;
import static backend.BackendServer.str;

/**
 * chat/*.do and cartype/all.do. Table chats holds the regional lobbies (ch_type "汽车", ca_id 0,
 * ids 1..34 in the app's province order; one lobby at a time per user) and the car-brand clubs (ch_type "品牌", one per
 * brand and province, at most ch_max members, at most CLUBS clubs per user); members is the list of user ids.
 */
class Chats {
    static final String LOBBY = "汽车", CLUB = "品牌";
    static final int CLUBS = 3;
    /** In the order of the app's lobby icons and pinyin tables. */
    static final String[] PROVINCES = {"山东", "北京", "上海", "天津", "重庆", "河北", "山西", "河南", "吉林", "黑龙江", "江苏",
            "浙江", "安徽", "福建", "江西", "湖北", "湖南", "广东", "广西", "辽宁", "海南", "贵州", "四川", "西藏", "陕西", "云南",
            "青海", "甘肃", "宁夏", "新疆", "内蒙古", "台湾", "香港", "澳门"};
    private static final String[] BRANDS = {"奥迪", "宝马", "奔驰", "本田", "比亚迪", "大众", "丰田", "福特", "吉利", "日产",
            "特斯拉", "沃尔沃"};
    private final BackendServer s;

    Chats(BackendServer s) {
        this.s = s;
        s.route("cartype/all.do", r -> ok("", "result", arr(s.rows("brands"))));
        s.route("chat/type.do", this::type);
        s.route("chat/join.do", r -> join(r, LOBBY));
        s.route("chat/joinp.do", r -> join(r, CLUB));
        s.route("chat/exit.do", this::exit);
        s.route("chat/exitp.do", this::exit);
        s.route("chat/before.do", this::before);
        s.route("chat/check.do", this::check);
        s.route("chat/query.do", this::query);
        s.route("chat/chat_add.do", this::clubs);
    }

    void seed() {
        String lobby = s.image(0x43A047, 0xC8E6C9);
        for (String p : PROVINCES) chat(p, LOBBY, 0, p, lobby, 2000);
        for (int i = 0; i < BRANDS.length; i++) {
            JsonObject b = s.insert("brands", "ca_id", o("ca_type", BRANDS[i], "ca_img", s.image(0x101010 * (i + 1) & 0xFFFFFF, 0xFFC107)));
            for (String p : PROVINCES) chat(p + BRANDS[i] + "车友会", CLUB, num(b, "ca_id"), p, str(b, "ca_img"), 100);
        }
    }

    private void chat(String name, String type, int caId, String province, String img, int max) {
        s.insert("chats", "ch_id", o("ch_name", name, "ch_type", type, "ca_id", caId, "pr_name", province, "ch_img", img,
                "ch_max", max, "members", new JsonArray()));
    }

    /** A chat as the app reads it, with ch_num the member count. */
    private static JsonObject show(JsonObject c) {
        JsonObject o = c.deepCopy();
        o.remove("members");
        o.addProperty("ch_num", c.getAsJsonArray("members").size());
        return o;
    }

    private List<JsonObject> chats(String type, int user) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : s.rows("chats"))
            if (str(c, "ch_type").equals(type) && (user == 0 || c.getAsJsonArray("members").contains(new JsonPrimitive(user))))
                list.add(c);
        return list;
    }

    private JsonObject type(BackendServer.Req r) {
        JsonArray a = new JsonArray();
        for (JsonObject c : s.rows("chats"))
            if ((!r.has("ch_type") || str(c, "ch_type").equals(r.s("ch_type"))) && (!r.has("ca_id") || num(c, "ca_id") == r.i("ca_id")))
                a.add(show(c));
        return ok("", "result", a);
    }

    /** Joining a lobby leaves the one joined before; a club is refused when full (400) or over the user's quota (401). */
    private JsonObject join(BackendServer.Req r, String type) {
        JsonObject c = s.row("chats", r.i("ch_id"));
        int u = r.i("us_id");
        if (c == null || !str(c, "ch_type").equals(type) || s.user(u) == null) return fail(404, "群不存在");
        JsonArray m = c.getAsJsonArray("members");
        JsonPrimitive id = new JsonPrimitive(u);
        if (m.contains(id)) return ok("已在群中", "ch_id", num(c, "ch_id"), "ch_name", str(c, "ch_name"));
        if (m.size() >= num(c, "ch_max")) return fail(400, "当前群人数已爆满");
        if (type.equals(CLUB) && chats(CLUB, u).size() >= CLUBS) return fail(401, "加入的品牌群已达上限");
        if (type.equals(LOBBY)) for (JsonObject l : chats(LOBBY, u)) l.getAsJsonArray("members").remove(id);
        m.add(id);
        return ok("加入成功", "ch_id", num(c, "ch_id"), "ch_name", str(c, "ch_name"));
    }

    /** Leaves the chat named; with no such chat, leaves the lobby the user is in. */
    private JsonObject exit(BackendServer.Req r) {
        JsonPrimitive id = new JsonPrimitive(r.i("us_id"));
        JsonObject c = s.row("chats", r.i("ch_id"));
        for (JsonObject l : c != null ? List.of(c) : chats(LOBBY, r.i("us_id"))) l.getAsJsonArray("members").remove(id);
        return ok("已退出");
    }

    /** The lobby the user is in, at the top level. */
    private JsonObject before(BackendServer.Req r) {
        List<JsonObject> in = r.i("us_id") == 0 ? List.of() : chats(LOBBY, r.i("us_id"));
        return in.isEmpty() ? fail(400, "未加入大厅") : ok("", "ch_id", num(in.get(0), "ch_id"), "ch_name", str(in.get(0), "ch_name"));
    }

    private JsonObject check(BackendServer.Req r) {
        JsonArray a = new JsonArray();
        if (r.i("us_id") != 0) for (JsonObject c : chats(CLUB, r.i("us_id"))) a.add(show(c));
        return ok("", "result", a);
    }

    private JsonObject query(BackendServer.Req r) {
        JsonObject c = s.row("chats", r.i("ch_id"));
        JsonArray a = new JsonArray();
        if (c != null) for (var m : c.getAsJsonArray("members")) a.add(s.brief(m.getAsInt()));
        return c == null ? o("code", 400, "status", false, "msg", "群不存在", "users", a) : ok("", "users", a);
    }

    /** The brand's clubs in a province (pr_name as "山东省" or "山东"). */
    private JsonObject clubs(BackendServer.Req r) {
        JsonArray a = new JsonArray();
        for (JsonObject c : chats(CLUB, 0)) {
            JsonObject b = s.row("brands", num(c, "ca_id"));
            if (str(b, "ca_type").equals(r.s("ca_type")) && r.s("pr_name").startsWith(str(c, "pr_name"))) a.add(show(c));
        }
        return a.size() == 0 ? o("code", 400, "status", false, "msg", "没有找到车友会", "group", o("chat", a))
                : ok("", "group", o("chat", a));
    }
}
