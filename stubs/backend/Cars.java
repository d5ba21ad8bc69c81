// Stand-in for the app's backend (see BackendServer): cars (role/*.do), violation reports (defy/add.do) and the traffic-violation query (wz/query).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static backend.BackendServer.arr;
import static backend.BackendServer.fail;
import static backend.BackendServer.num;
import static backend.BackendServer.o;
import static backend.BackendServer.ok;
import static backend.BackendServer.str;

/**
 * role/*.do (the garage, table cars), defy/add.do (violation reports, table defy) and the traffic-violation
 * query wz/query, answered from the garage and the reports filed on a plate.
 * A car is certified (ro_certified "0") when its plate, engine number and VIN are all given; ro_car 1 is the chosen car.
 */
class Cars {
    private static final String[] FIELDS = {"ro_grade", "ro_license", "ro_brand", "ro_identify", "ro_engine", "ro_name"};
    private final BackendServer s;

    Cars(BackendServer s) {
        this.s = s;
        s.route("role/add.do", this::add);
        s.route("role/look.do", r -> ok("", "result", arr(cars(r.i("us_id")))));
        s.route("role/delete.do", this::delete);
        s.route("role/up.do", this::update);
        s.route("defy/add.do", this::report);
        s.route("wz/query", this::query);
    }

    private static String plate(String p) {
        return p.replaceAll("\\s", "").toUpperCase(Locale.ROOT);
    }

    private List<JsonObject> cars(int user) {
        List<JsonObject> list = s.rows("cars");
        list.removeIf(c -> num(c, "us_id") != user);
        return list;
    }

    private JsonObject byPlate(String plate) {
        for (JsonObject c : s.rows("cars")) if (str(c, "ro_license").equals(plate)) return c;
        return null;
    }

    /** Fills in the brand id, certification and picture from the car's fields. */
    private void derive(JsonObject c, BackendServer.Req r) {
        c.addProperty("ca_id", 0);
        for (JsonObject b : s.rows("brands")) if (str(b, "ca_type").equals(str(c, "ro_brand"))) c.addProperty("ca_id", num(b, "ca_id"));
        boolean full = !str(c, "ro_license").isEmpty() && !str(c, "ro_engine").isEmpty() && !str(c, "ro_identify").isEmpty();
        c.addProperty("ro_certified", full ? "0" : "1");
        List<byte[]> f = r.files("file");
        if (!f.isEmpty()) c.addProperty("img", s.saveImage(f.get(0)));
        else if (r.has("img")) c.addProperty("img", r.s("img"));
        else if (str(c, "img").isEmpty())
            c.addProperty("img", num(c, "ca_id") > 0 ? str(s.row("brands", num(c, "ca_id")), "ca_img") : s.base() + "img/avatar.png");
    }

    /** The owner's us_infor names the certified cars. */
    private void certify(int user) {
        List<String> names = new ArrayList<>();
        for (JsonObject c : cars(user)) if (str(c, "ro_certified").equals("0")) names.add(str(c, "ro_brand") + str(c, "ro_name"));
        JsonObject u = s.user(user);
        if (u != null) u.addProperty("us_infor", names.isEmpty() ? "未认证" : String.join("、", names));
    }

    private JsonObject add(BackendServer.Req r) {
        int u = r.i("us_id");
        if (s.user(u) == null) return fail(400, "用户不存在");
        String plate = plate(r.s("ro_license"));
        if (plate.isEmpty()) return fail(400, "车牌号不能为空");
        if (byPlate(plate) != null) return fail(400, "该车辆已被添加");
        JsonObject c = o("us_id", u, "ro_car", cars(u).isEmpty() ? 1 : 0, "ro_time", BackendServer.now());
        for (String k : FIELDS) c.addProperty(k, r.s(k).trim());
        c.addProperty("ro_license", plate);
        derive(c, r);
        s.insert("cars", "ro_id", c);
        certify(u);
        return ok("添加成功", "result", arr(cars(u)));
    }

    private JsonObject delete(BackendServer.Req r) {
        JsonObject c = s.row("cars", r.i("ro_id"));
        if (c == null || r.has("us_id") && r.i("us_id") != num(c, "us_id")) return fail(400, "车辆不存在");
        s.table("cars").remove(num(c, "ro_id"));
        List<JsonObject> left = cars(num(c, "us_id"));
        if (num(c, "ro_car") == 1 && !left.isEmpty()) left.get(0).addProperty("ro_car", 1);
        certify(num(c, "us_id"));
        return ok("删除成功", "result", arr(left));
    }

    /** Changes the fields sent and makes this the owner's chosen car (unless ro_car=0 is sent). */
    private JsonObject update(BackendServer.Req r) {
        JsonObject c = s.row("cars", r.i("ro_id"));
        if (c == null || r.has("us_id") && r.i("us_id") != num(c, "us_id")) return fail(400, "车辆不存在");
        if (r.has("ro_license")) {
            JsonObject other = byPlate(plate(r.s("ro_license")));
            if (plate(r.s("ro_license")).isEmpty() || other != null && other != c) return fail(400, "该车辆已被添加");
        }
        for (String k : FIELDS) if (r.has(k)) c.addProperty(k, k.equals("ro_license") ? plate(r.s(k)) : r.s(k).trim());
        if (!r.has("ro_car") || r.i("ro_car") == 1) for (JsonObject o : cars(num(c, "us_id"))) o.addProperty("ro_car", o == c ? 1 : 0);
        derive(c, r);
        certify(num(c, "us_id"));
        return ok("修改成功", "result", arr(cars(num(c, "us_id"))));
    }

    /** A violation report on a plate: kind (de_type), place, description and photos. */
    private JsonObject report(BackendServer.Req r) {
        if (s.user(r.i("us_id")) == null) return fail(400, "用户不存在");
        String plate = plate(r.s("de_license"));
        if (plate.isEmpty() || r.s("de_address").trim().isEmpty()) return fail(400, "车牌号和地点不能为空");
        JsonArray photos = new JsonArray();
        for (byte[] f : r.files("file")) photos.add(s.saveImage(f));
        s.insert("defy", "de_id", o("us_id", r.i("us_id"), "de_license", plate, "de_address", r.s("de_address").trim(),
                "de_type", r.s("de_type"), "de_infor", r.s("de_infor"), "photos", photos, "de_time", BackendServer.now()));
        return ok("举报成功");
    }

    /**
     * The violations on a plate: the reports filed on it, unhandled ("2"). The plate must be known (a garage car or a
     * report), and a garage car's engine number / VIN must end as given; errors carry the codes QueryActivity checks.
     */
    private JsonObject query(BackendServer.Req r) {
        String hphm = plate(r.s("hphm"));
        if (!hphm.matches("[\\u4e00-\\u9fa5][A-Z][A-Z0-9]{5,6}")) return wz(203604, "传递参数的格式不正确");
        if (r.s("city").trim().isEmpty()) return wz(203605, "没找到此城市代码");
        JsonObject car = byPlate(hphm);
        JsonArray lists = new JsonArray();
        for (JsonObject d : s.rows("defy"))
            if (str(d, "de_license").equals(hphm))
                lists.add(o("date", str(d, "de_time"), "area", str(d, "de_address"), "act",
                        str(d, "de_type").isEmpty() ? str(d, "de_infor") : str(d, "de_type"), "code", "", "fen", "0",
                        "money", "0", "handled", "2"));
        if (car == null && lists.size() == 0) return wz(203602, "车辆信息不存在");
        if (car != null && (differs(str(car, "ro_engine"), r.s("engineno")) || differs(str(car, "ro_identify"), r.s("classno"))))
            return wz(203606, "车辆信息错误");
        return o("resultcode", "200", "reason", "查询成功", "error_code", 0, "result",
                o("city", r.s("city"), "hphm", hphm, "hpzl", r.s("hpzl"), "lists", lists));
    }

    private static boolean differs(String stored, String given) {
        given = given.trim().toUpperCase(Locale.ROOT);
        return !given.isEmpty() && !stored.isEmpty() && !stored.toUpperCase(Locale.ROOT).endsWith(given);
    }

    private static JsonObject wz(int code, String reason) {
        return o("resultcode", "400", "reason", reason, "error_code", code);
    }
}
