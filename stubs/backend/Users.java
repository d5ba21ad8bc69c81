// Stand-in for the app's backend (see BackendServer): accounts, profiles, feedback and complaints (users/*.do).
package backend;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.UUID;

import static backend.BackendServer.fail;
import static backend.BackendServer.o;
import static backend.BackendServer.ok;
import static backend.BackendServer.pub;
import static backend.BackendServer.str;

/** users/*.do, proposal/add.do and complaint/add.do: accounts, profiles, feedback and complaints. */
class Users {
    /** The profile fields users/update.do may change. */
    private static final String[] EDITABLE = {"us_nickname", "us_sex", "us_birthday", "us_address", "us_autograph",
            "us_pass", "us_yes", "us_name", "us_qq", "us_wechat", "us_blog"};
    private final BackendServer s;

    Users(BackendServer s) {
        this.s = s;
        s.route("users/register.do", this::register);
        s.route("users/verify.do", this::verify);
        s.route("users/login.do", this::login);
        s.route("users/enter.do", this::enter);
        s.route("users/exit.do", this::exit);
        s.route("users/refresh.do", this::refresh);
        s.route("users/reset.do", this::reset);
        s.route("users/update.do", this::update);
        s.route("users/up.do", this::up);
        s.route("proposal/add.do", this::proposal);
        s.route("complaint/add.do", this::complaint);
    }

    /** The official account is user 1: its posts carry the badge. */
    void seed() {
        create("", "", "车友官方", "男", "2017-01-01", "", s.image(0xE53935, 0xFFCDD2));
    }

    JsonObject create(String phone, String pass, String nickname, String sex, String birthday, String car, String img) {
        String now = BackendServer.now();
        return s.insert("users", "us_id", o("us_phone", phone, "us_pass", pass, "us_nickname", nickname, "us_sex", sex,
                "us_birthday", birthday, "us_yes", car, "us_img", img != null ? img : s.base() + "img/avatar.png",
                "us_chat", UUID.randomUUID().toString().replace("-", ""), "us_time", now, "us_establish", now,
                "us_address", "", "us_autograph", "", "us_exp", 0, "us_viptime", 0, "us_translate", 0, "pr_id", 0,
                "us_marking", "", "us_name", "", "us_money", 0.0, "us_infor", "未认证", "us_qq", "", "us_wechat", "",
                "us_blog", ""));
    }

    JsonObject byPhone(String phone) {
        for (JsonObject u : s.rows("users")) if (!phone.isEmpty() && str(u, "us_phone").equals(phone)) return u;
        return null;
    }

    private JsonObject register(BackendServer.Req r) {
        String phone = r.s("us_phone").trim();
        if (phone.isEmpty() || r.s("us_pass").isEmpty()) return fail(400, "手机号和密码不能为空");
        if (byPhone(phone) != null) return fail(400, "该手机号已被注册");
        List<byte[]> f = r.files("file");
        create(phone, r.s("us_pass"), r.s("us_nickname"), r.s("us_sex"), r.s("us_birthday"), r.s("us_yes"),
                f.isEmpty() ? null : s.saveImage(f.get(0)));
        return ok("注册成功");
    }

    /** code 200 means the phone is taken. */
    private JsonObject verify(BackendServer.Req r) {
        return byPhone(r.s("us_phone").trim()) != null ? ok("该手机号已被注册") : fail(400, "该手机号未注册");
    }

    private JsonObject login(BackendServer.Req r) {
        JsonObject u = byPhone(r.s("us_phone").trim());
        if (u == null) return fail(400, "该手机号未注册");
        if (!str(u, "us_pass").equals(r.s("us_pass"))) return fail(401, "密码错误");
        return signIn(u, r);
    }

    /** Quick login: the phone was proven by SMS on the phone itself. */
    private JsonObject enter(BackendServer.Req r) {
        JsonObject u = byPhone(r.s("us_phone").trim());
        return u == null ? fail(400, "该手机号未注册") : signIn(u, r);
    }

    private JsonObject signIn(JsonObject u, BackendServer.Req r) {
        u.addProperty("us_time", BackendServer.now());
        if (r.has("registrationId")) u.addProperty("us_marking", r.s("registrationId"));
        return ok("登录成功", "result", u.deepCopy());
    }

    private JsonObject exit(BackendServer.Req r) {
        JsonObject u = s.user(r.i("us_id"));
        if (u == null) return fail(400, "用户不存在");
        u.addProperty("us_marking", "");
        return ok("退出成功");
    }

    private JsonObject refresh(BackendServer.Req r) {
        JsonObject u = s.user(r.i("us_id"));
        return u == null ? fail(400, "用户不存在") : ok("", "result", pub(u));
    }

    private JsonObject reset(BackendServer.Req r) {
        JsonObject u = byPhone(r.s("us_phone").trim());
        if (u == null) return fail(400, "该手机号未注册");
        if (r.s("us_pass").isEmpty()) return fail(400, "密码不能为空");
        u.addProperty("us_pass", r.s("us_pass"));
        return ok("密码修改成功");
    }

    /** Changes the fields sent (and the avatar when a file comes); the others stay. */
    private JsonObject update(BackendServer.Req r) {
        JsonObject u = s.user(r.i("us_id"));
        if (u == null) return fail(400, "用户不存在");
        for (String k : EDITABLE) if (r.has(k)) u.addProperty(k, r.s(k));
        List<byte[]> f = r.files("file");
        if (!f.isEmpty()) u.addProperty("us_img", s.saveImage(f.get(0)));
        return ok("修改成功", "result", pub(u));
    }

    private JsonObject up(BackendServer.Req r) {
        JsonObject u = s.user(r.i("us_id"));
        String phone = r.s("us_phone").trim();
        if (u == null || phone.isEmpty()) return fail(400, "用户或手机号有误");
        JsonObject other = byPhone(phone);
        if (other != null && other != u) return fail(400, "该手机号已被注册");
        u.addProperty("us_phone", phone);
        return ok("手机号修改成功", "result", pub(u));
    }

    private JsonObject proposal(BackendServer.Req r) {
        if (s.user(r.i("us_id")) == null) return fail(400, "用户不存在");
        if (r.s("pp_infor").trim().isEmpty()) return fail(400, "内容不能为空");
        s.insert("proposals", "pp_id", o("us_id", r.i("us_id"), "pp_infor", r.s("pp_infor"), "pp_time", BackendServer.now()));
        return ok("感谢您的反馈");
    }

    private JsonObject complaint(BackendServer.Req r) {
        if (s.user(r.i("us_id1")) == null || s.user(r.i("us_id2")) == null) return fail(400, "用户不存在");
        s.insert("complaints", "cp_id", o("us_id1", r.i("us_id1"), "us_id2", r.i("us_id2"), "cp_type", r.s("cp_type"),
                "cp_infor", r.s("cp_infor"), "cp_time", BackendServer.now()));
        return ok("提交成功");
    }
}
