package com.dorvotro.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * Part of the backend stand-in (see BackendServer). The rest of the account: addresses with their
 * province, city and area lists, news and notices, the unread notice flag, the contact page,
 * feedback, and uploads (a file from a multipart body or Base64 text is stored, served at
 * uploads/NAME, and answered by its address).
 */
final class MineHandlers {

    private MineHandlers() {
    }

    static void register(BackendServer s) {
        final Store st = s.store();

        s.on("mine/address/list", r -> {
            JsonObject u = r.user();
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject a : st.all("addresses", "userId", J.s(u, "id"))) out.add(addressView(st, a));
            return J.arr(out);
        });
        s.on("mine/address/detail", r -> addressView(st, myAddress(st, r)));
        // A new address when id is empty, else the change of that one.
        s.on("mine/address/update", r -> {
            JsonObject u = r.user();
            String name = r.need("name", "请输入收货人");
            String phone = r.need("phone", "请输入手机号");
            String address = r.need("address", "请输入详细地址");
            String province = r.need("province", "请选择省份");
            String city = r.need("city", "请选择城市");
            String area = r.need("area", "请选择区县");
            JsonObject c = st.find("cities", "citycode", city);
            JsonObject a = st.find("areas", "areacode", area);
            if (st.find("provinces", "provincecode", province) == null || c == null || a == null
                    || !J.is(c, "provincecode", province) || !J.is(a, "citycode", city)) {
                throw Refusal.bad("所选地区有误");
            }
            List<JsonObject> mine = st.all("addresses", "userId", J.s(u, "id"));
            JsonObject rec;
            if (r.p("id", null) == null) {
                rec = st.add("addresses", J.obj("userId", J.i(u, "id")));
            } else {
                rec = myAddress(st, r);
            }
            boolean isDefault = r.i("isDefault", 0) == 1 || mine.isEmpty() || (mine.size() == 1 && mine.get(0) == rec);
            if (isDefault) for (JsonObject o : mine) o.addProperty("isDefault", 0);
            rec.addProperty("name", name);
            rec.addProperty("phone", phone);
            rec.addProperty("address", address);
            rec.addProperty("province", province);
            rec.addProperty("city", city);
            rec.addProperty("area", area);
            rec.addProperty("isDefault", isDefault ? 1 : 0);
            return String.valueOf(J.i(rec, "id"));
        });
        s.on("mine/address/delete", r -> {
            JsonObject a = myAddress(st, r);
            st.list("addresses").remove(a);
            if (J.i(a, "isDefault") == 1) {
                List<JsonObject> rest = st.all("addresses", "userId", J.s(a, "userId"));
                if (!rest.isEmpty()) rest.get(0).addProperty("isDefault", 1);
            }
            return "删除成功";
        });
        s.on("mine/address/provincelist", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject p : st.list("provinces")) out.add(J.pick(p, "provincecode", "provincename"));
            return J.arr(out);
        });
        s.on("mine/address/citylist", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject c : st.all("cities", "provincecode", r.need("provinceCode", "请先选择省份"))) {
                out.add(J.pick(c, "citycode", "cityname", "provincecode"));
            }
            return J.arr(out);
        });
        s.on("mine/address/arealist", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject a : st.all("areas", "citycode", r.need("cityCode", "请先选择城市"))) {
                out.add(J.pick(a, "areacode", "areaname", "citycode"));
            }
            return J.arr(out);
        });

        // News for everyone, page from 0.
        s.on("mine/newslist", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject n : MallHandlers.newest(st.list("news"))) out.add(J.pick(n, "id", "title", "date"));
            return J.arr(r.page(out, "page", 0, 10));
        });
        s.on("mine/newsdetail", r -> {
            JsonObject n = st.find("news", "id", r.p("id"));
            if (n == null) throw Refusal.bad("资讯不存在");
            return J.pick(n, "id", "title", "date", "content");
        });
        // Notices of the user (and those for everyone, userId 0), page from 0, inside noticeLists.
        s.on("mine/noticelist", r -> {
            JsonObject u = r.user();
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject n : myNotices(st, u)) {
                JsonObject v = J.pick(n, "id", "title", "date");
                v.addProperty("isRead", isRead(n, u) ? 1 : 0);
                out.add(v);
            }
            return J.obj("noticeLists", J.arr(r.page(out, "page", 0, 10)));
        });
        // Reading a notice marks it read for the user.
        s.on("mine/noticedetail", r -> {
            JsonObject u = r.user();
            JsonObject n = st.find("notices", "id", r.p("id"));
            if (n == null || !myNotices(st, u).contains(n)) throw Refusal.bad("消息不存在");
            if (!isRead(n, u)) J.list(n, "readBy").add(J.i(u, "id"));
            return J.pick(n, "id", "title", "date", "content");
        });
        // The number of unread notices, as text ("0" when none).
        s.on("mine/unreadnotice", r -> {
            JsonObject u = r.user();
            int n = 0;
            for (JsonObject o : myNotices(st, u)) if (!isRead(o, u)) n++;
            return String.valueOf(n);
        });

        s.on("mine/contact/list", r -> {
            JsonObject c = st.object("contact");
            List<JsonObject> houses = new ArrayList<>();
            for (JsonObject w : st.list("warehouses")) {
                houses.add(J.obj("id", J.i(w, "id"), "name", J.s(w, "name"), "phone", J.s(w, "contact"), "address", J.s(w, "address")));
            }
            return J.obj("consultPhone", J.s(c, "consultPhone"), "complainPhone", J.s(c, "complainPhone"), "contact", J.arr(houses));
        });

        s.on("mine/feedback", r -> {
            JsonObject u = r.user();
            String content = r.need("content", "请输入反馈内容");
            st.add("feedbacks", J.obj("userId", J.i(u, "id"), "type", r.p("type", ""), "content", content,
                    "remark", r.p("remark", ""), "phone", r.p("phone", ""), "imageList", r.p("imageList", ""),
                    "orderId", r.p("ordeId", "0"), "createTime", J.now()));
            return "提交成功";
        });

        // UpdateUserInfoActivity: one file in a multipart body (field imgFile).
        s.on("mine/upload", r -> {
            r.user();
            if (r.uploads.isEmpty()) throw Refusal.bad("请选择要上传的图片");
            Req.Upload f = r.uploads.get(0);
            String url = save(st, f.bytes, f.contentType, f.filename);
            return J.obj("picturePath", url, "imagePath", url, "imageUrl", url);
        });
        // FeedBackActivity: one picture as Base64 text (field image).
        s.on("mine/upload/image", r -> {
            r.user();
            byte[] bytes = base64(r.need("image", "请选择要上传的图片"));
            String url = save(st, bytes, null, null);
            return J.obj("imagePath", url, "picturePath", url, "imageUrl", url);
        });
        // ServicePostActivity: a JSON array of Base64 pictures; answers one result per picture,
        // in the order sent, with its address and its height/width ratio.
        s.on("mine/upload/images", r -> {
            r.user();
            JsonElement json = r.json();
            if (json == null || !json.isJsonArray() || json.getAsJsonArray().size() == 0) {
                throw Refusal.bad("请选择要上传的图片");
            }
            JsonArray out = new JsonArray();
            for (JsonElement e : json.getAsJsonArray()) {
                byte[] bytes = base64(e.getAsString());
                String url = save(st, bytes, null, null);
                out.add(J.obj("imageUrl", url, "imagePath", url, "scale", scale(bytes)));
            }
            return out;
        });
    }

    private static JsonObject myAddress(Store st, Req r) {
        JsonObject u = r.user();
        JsonObject a = st.find("addresses", "id", r.p("id", ""));
        if (a == null || J.i(a, "userId") != J.i(u, "id")) throw Refusal.bad("收货地址不存在");
        return a;
    }

    private static JsonObject addressView(Store st, JsonObject a) {
        JsonObject v = J.pick(a, "id", "name", "phone", "address", "province", "city", "area", "isDefault");
        v.addProperty("fullAddress", fullAddress(st, a));
        return v;
    }

    /** Province, city and area names followed by the street address. */
    static String fullAddress(Store st, JsonObject a) {
        JsonObject p = st.find("provinces", "provincecode", J.s(a, "province"));
        JsonObject c = st.find("cities", "citycode", J.s(a, "city"));
        JsonObject ar = st.find("areas", "areacode", J.s(a, "area"));
        return J.s(p, "provincename") + J.s(c, "cityname") + J.s(ar, "areaname") + J.s(a, "address");
    }

    /** The user's default address, else the first, else null. */
    static JsonObject defaultAddress(Store st, int userId) {
        List<JsonObject> mine = st.all("addresses", "userId", String.valueOf(userId));
        for (JsonObject a : mine) if (J.i(a, "isDefault") == 1) return a;
        return mine.isEmpty() ? null : mine.get(0);
    }

    private static List<JsonObject> myNotices(Store st, JsonObject u) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject n : MallHandlers.newest(st.list("notices"))) {
            if (J.i(n, "userId") == 0 || J.i(n, "userId") == J.i(u, "id")) out.add(n);
        }
        return out;
    }

    private static boolean isRead(JsonObject n, JsonObject u) {
        for (JsonElement e : J.list(n, "readBy")) if (e.getAsInt() == J.i(u, "id")) return true;
        return false;
    }

    private static byte[] base64(String text) {
        try {
            return Base64.getMimeDecoder().decode(text.trim());
        } catch (IllegalArgumentException e) {
            throw Refusal.bad("图片格式不正确");
        }
    }

    /** Stores the file and answers its address ("{base}uploads/NAME"). */
    static String save(Store st, byte[] bytes, String type, String filename) {
        if (bytes.length == 0) throw Refusal.bad("请选择要上传的图片");
        String ext = ".bin";
        if (isPng(bytes)) {
            ext = ".png";
            type = "image/png";
        } else if (bytes.length > 2 && (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xd8) {
            ext = ".jpg";
            type = "image/jpeg";
        } else if (filename != null && filename.lastIndexOf('.') > 0) {
            ext = filename.substring(filename.lastIndexOf('.'));
        }
        String name = (st.files.size() + 1) + "-" + st.digits(6) + ext;
        st.files.put(name, bytes);
        st.fileTypes.put(name, type == null ? "application/octet-stream" : type);
        return "{base}uploads/" + name;
    }

    private static boolean isPng(byte[] b) {
        return b.length > 24 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G';
    }

    /** Height over width, read from a PNG header; 1 for other files. */
    private static double scale(byte[] b) {
        if (!isPng(b)) return 1.0;
        long w = ((b[16] & 0xffL) << 24) | ((b[17] & 0xff) << 16) | ((b[18] & 0xff) << 8) | (b[19] & 0xff);
        long h = ((b[20] & 0xffL) << 24) | ((b[21] & 0xff) << 16) | ((b[22] & 0xff) << 8) | (b[23] & 0xff);
        return w <= 0 ? 1.0 : Math.round(h * 1000.0 / w) / 1000.0;
    }
}
