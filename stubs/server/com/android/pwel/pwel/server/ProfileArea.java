// Part of the stand-in server for the app's own backend (the *.example hosts) and the
// community REST API (rest.wsq.umeng.com/0/...): the signed-in user's profile and health records.
package com.android.pwel.pwel.server;

import static com.android.pwel.pwel.server.StubServer.fail;
import static com.android.pwel.pwel.server.StubServer.obj;
import static com.android.pwel.pwel.server.StubServer.ok;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

/**
 * account/modify/: get_profile, set_username, set_img (base64 image, served back by GET /avatar/?img=),
 * revise_password, put_suggestion. account/profile/: set_pre_production, set_birthday,
 * get_/set_tizhong, get_/set_fuwei (one record a day), get_zhengzhuang_list, set_zhengzhuang.
 * update/: get_/set_allow_pregnancy_reminder. Symptoms come from FoodArea's catalogue
 * (data/symptoms.json). All but feedback need the session cookie.
 */
final class ProfileArea implements Area {
    static final String MODIFY = "/account/modify/", PROFILE = "/account/profile/";

    /** A symptom of the catalogue. */
    static final class Symptom {
        String zhengzhuang, zhaiyao, url;
    }

    interface UserHandler {
        Object handle(Req r, Store.User u) throws Exception;
    }

    /** The symptom catalogue, FoodArea's (shicai/ get_zhengzhuang_list). */
    private final List<Symptom> catalogue = Data.list("symptoms", Symptom.class);

    private static void mine(StubServer s, String path, String action, UserHandler h) {
        s.action(path, action, r -> {
            Store.User u = r.user();
            return u == null ? fail(-1, "请先登录") : h.handle(r, u);
        });
    }

    @Override
    public void register(StubServer s) {
        mine(s, MODIFY, "get_profile", (r, u) -> {
            List<String> names = new ArrayList<>(u.zhengzhuang), urls = new ArrayList<>();
            for (String n : names) urls.add(symptom(n).url);
            return ok("id", u.id, "username", u.nick, "img", u.avatar, "phone", u.phone,
                    "weibo_uid", "", "qq_uid", "", "weixin_uid", "",
                    "pre_production", u.preProduction, "birthday", u.birthday, "week", week(u.preProduction),
                    "notice_number", r.store().unread(u.communityUid, Store.Message.NOTICE),
                    "province", u.province, "city", u.city, "district", u.district,
                    "tizhong", last(u.tizhong), "fuwei", last(u.fuwei),
                    "zhengzhuang_list", names, "zhengzhuang_url_list", urls);
        });
        mine(s, MODIFY, "set_username", (r, u) -> {
            String name = r.param("username", "").trim();
            if (name.isEmpty()) return fail(1, "昵称不能为空");
            u.nick = name;
            return ok();
        });
        mine(s, MODIFY, "set_img", (r, u) -> {
            String type = r.param("img_type", "");
            byte[] img = Base64.getMimeDecoder().decode(r.param("img_content", ""));
            boolean png = img.length > 4 && img[1] == 'P' && img[2] == 'N' && img[3] == 'G';
            boolean jpg = img.length > 2 && (img[0] & 0xff) == 0xff && (img[1] & 0xff) == 0xd8;
            if (!(type.equals("png") && png || type.equals("jpg") && jpg)) return fail(1, "图片不是" + type + "格式");
            String name = u.id + "-" + r.store().images.size() + "." + type;
            r.store().images.put(name, img);
            u.avatar = r.server().url() + "/avatar/?img=" + name;
            return ok("img", u.avatar);
        });
        s.route("GET", "/avatar/", r -> r.store().images.get(r.param("img", "")));
        mine(s, MODIFY, "revise_password", (r, u) -> {
            if (!u.password.equals(r.param("password"))) return fail(1, "原密码错误");
            if (r.param("new_password", "").isEmpty()) return fail(2, "新密码不能为空");
            u.password = r.param("new_password");
            return ok();
        });
        s.action(MODIFY, "put_suggestion", r -> {
            Store.Suggestion f = new Store.Suggestion();
            f.userId = r.user() == null ? 0 : r.user().id;
            f.content = r.param("content", "").trim();
            f.qq = r.param("qq", "");
            f.phone = r.param("phone", "");
            if (f.content.isEmpty()) return fail(1, "请写下您的意见");
            if (!f.qq.matches("\\d+") && !f.phone.matches("1\\d{10}")) return fail(2, "请留下QQ号或手机号");
            r.store().suggestions.add(f);
            return ok("message", "提交成功");
        });
        mine(s, PROFILE, "set_pre_production", (r, u) -> {
            u.preProduction = r.doubleParam("pre_production", u.preProduction);
            return ok("pre_production", u.preProduction, "week", week(u.preProduction));
        });
        mine(s, PROFILE, "set_birthday", (r, u) -> {
            u.birthday = r.doubleParam("birthday", u.birthday);
            return ok();
        });
        mine(s, PROFILE, "set_tizhong", (r, u) -> record(r, u.tizhong, "tizhong"));
        mine(s, PROFILE, "set_fuwei", (r, u) -> record(r, u.fuwei, "fuwei"));
        mine(s, PROFILE, "get_tizhong_list", (r, u) -> ok("tizhong_list", list(u.tizhong, "tizhong")));
        mine(s, PROFILE, "get_fuwei_list", (r, u) -> ok("fuwei_list", list(u.fuwei, "fuwei")));
        mine(s, PROFILE, "get_zhengzhuang_list", (r, u) -> {
            List<Object> out = new ArrayList<>();
            for (String n : u.zhengzhuang) out.add(obj("zhengzhuang", n, "url", symptom(n).url));
            return ok("zhengzhuang_list", out);
        });
        mine(s, PROFILE, "set_zhengzhuang", (r, u) -> {
            String name = r.param("zhengzhuang", "");
            if (symptom(name) == null) return fail(1, "没有这个症状");
            u.zhengzhuang.remove(name);
            if (r.intParam("valid", 0) == 1) u.zhengzhuang.add(name);
            return ok("zhengzhuang", name);
        });
        mine(s, "/update/", "get_allow_pregnancy_reminder", (r, u) ->
                ok("allow_pregnancy_reminder", u.allowPregnancyReminder));
        mine(s, "/update/", "set_allow_pregnancy_reminder", (r, u) -> {
            u.allowPregnancyReminder = r.intParam("allow_pregnancy_reminder", 1) == 1 ? 1 : 0;
            return ok();
        });
    }

    private Symptom symptom(String name) {
        for (Symptom x : catalogue) if (x.zhengzhuang.equals(name)) return x;
        return null;
    }

    /** The week of pregnancy as the home card counts it (HomeArea), 0 when no due date or out of term. */
    static int week(double dueSeconds) {
        long days = dueSeconds <= 0 ? -1 : HomeArea.pregnancyDays(dueSeconds);
        return days < 0 ? 0 : (int) (days / 7);
    }

    private static double last(List<Store.Record> records) {
        return records.isEmpty() ? 0 : records.get(records.size() - 1).value;
    }

    /** Today's value of a record list: a new record, or today's replaced. */
    private static Object record(Req r, List<Store.Record> records, String name) {
        double v = r.doubleParam(name, -1);
        if (v <= 0) return fail(1, "数值不对");
        Store.Record rec = new Store.Record();
        rec.time = System.currentTimeMillis() / 1000;
        rec.value = v;
        if (!records.isEmpty() && DietStore.day(records.get(records.size() - 1).time).equals(DietStore.day(rec.time))) {
            records.remove(records.size() - 1);
        }
        records.add(rec);
        return ok(name + "_list", list(records, name));
    }

    private static List<Map<String, Object>> list(List<Store.Record> records, String name) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Store.Record x : records) out.add(obj(name, x.value, "time", x.time));
        return out;
    }
}
