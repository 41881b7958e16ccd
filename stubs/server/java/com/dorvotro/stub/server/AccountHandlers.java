package com.dorvotro.stub.server;

import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/**
 * Part of the backend stand-in (see BackendServer). Sign-in and the account itself: SMS codes,
 * register, login, logout, password change, the phone check (register), settings, profile and
 * company details, tax details, the account amounts, countries and areas.
 *
 * A user record holds: id, phone, password, username, img, credit (credit line), creditUsed,
 * balance, score, plus the profile fields the screens edit.
 */
final class AccountHandlers {

    private AccountHandlers() {
    }

    static void register(BackendServer s) {
        final Store st = s.store();

        // RegisterActivity: a code for a phone that has no account yet.
        s.on("mine/sendcode", r -> {
            String phone = phone(r, "phone");
            if (st.find("users", "phone", phone) != null) throw Refusal.bad("该手机号已注册");
            return issueCode(st, phone);
        });
        // ForgetPwdActivity: a code for a phone that has an account.
        s.on("mine/sendcodechangepassword", r -> {
            String phone = phone(r, "phone");
            if (st.find("users", "phone", phone) == null) throw Refusal.bad("用户不存在");
            return issueCode(st, phone);
        });
        // CheckMobileActivity: a code for any phone (binding, password setting).
        s.on("mine/getphonecode", r -> issueCode(st, phone(r, "phone")));

        s.on("mine/register", r -> {
            String phone = phone(r, "phone");
            String userName = r.need("userName", "请输入用户名");
            String password = r.need("password", "请输入密码");
            checkCode(st, phone, r.p("code", ""));
            if (st.find("users", "phone", phone) != null) throw Refusal.bad("该手机号已注册");
            JsonObject u = newUser(st, phone, password);
            u.addProperty("username", userName);
            st.codes.remove(phone);
            return String.valueOf(J.i(u, "id"));
        });

        s.on("mine/login", r -> {
            String phone = r.need("name", "请输入手机号");
            String password = r.need("password", "请输入密码");
            JsonObject u = st.find("users", "phone", phone);
            if (u == null) throw Refusal.bad("用户不存在");
            if (!passwordMatches(u, password)) throw Refusal.bad("密码错误");
            return signIn(st, u);
        });

        // Drops the caller's token; a caller whose token is already gone is signed out as well.
        s.on("mine/logout", r -> {
            if (r.token != null) st.tokens.remove(r.token);
            return "已退出登录";
        });

        s.on("mine/changepassword", r -> {
            String phone = phone(r, "phone");
            String password = r.need("password", "请输入新密码");
            JsonObject u = st.find("users", "phone", phone);
            if (u == null) throw Refusal.bad("用户不存在");
            checkCode(st, phone, r.p("code", ""));
            u.addProperty("password", password);
            st.codes.remove(phone);
            return "密码修改成功";
        });

        // The phone check and password setting of CheckMobileActivity and SetPwdActivity.
        // With mobile + code: checks the code and answers a one-time code for the next step, and
        // what the phone has: 2 no account yet (a password is to be set), 1 an account with its
        // company details, 0 an account still without them. A signed-in caller checking a phone
        // that no account has binds it to their account (the phone binding of SettingActivity).
        // With mobile + password + vcode: sets the password (creating the account when the phone
        // has none), signs in, and answers token, userId and hasPhone (1: the account has its
        // company details, 0: they are still to be filled in).
        s.on("register", r -> {
            String phone = phone(r, "mobile");
            JsonObject u = st.find("users", "phone", phone);
            if (r.p("vcode", null) == null) {
                checkCode(st, phone, r.p("code", ""));
                st.codes.remove(phone);
                if (u == null && r.userOrNull() != null) {
                    u = r.userOrNull();
                    u.addProperty("phone", phone);
                }
                String vcode = st.token();
                st.vcodes.put(phone, vcode);
                int hasPhone = u == null ? 2 : J.s(u, "companyName").isEmpty() ? 0 : 1;
                JsonObject t = J.obj("code", vcode, "hasPhone", hasPhone);
                if (u != null) {
                    t.addProperty("token", signIn(st, u));
                    t.addProperty("userId", J.i(u, "id"));
                }
                return t;
            }
            String vcode = st.vcodes.get(phone);
            if (vcode == null || !vcode.equals(r.p("vcode"))) throw Refusal.bad("验证已过期，请重新获取验证码");
            String password = r.need("password", "请输入密码");
            if (u == null) {
                u = newUser(st, phone, password);
                u.addProperty("username", phone);
            } else {
                u.addProperty("password", password);
            }
            st.vcodes.remove(phone);
            boolean complete = !J.s(u, "companyName").isEmpty();
            return J.obj("token", signIn(st, u), "userId", J.i(u, "id"), "hasPhone", complete ? 1 : 0,
                    "code", "");
        });

        s.on("mine/setting", r -> {
            JsonObject u = r.user();
            boolean accept = !u.has("accept") || J.b(u, "accept");
            return J.obj("phone", J.s(u, "phone"), "wxId", J.s(u, "wxId"), "alipayId", J.s(u, "alipayId"),
                    "accept", accept, "isAccept", accept);
        });
        s.on("mine/settting/change", r -> {
            JsonObject u = r.user();
            u.addProperty("accept", r.i("isAccept", 0) == 1);
            return "设置成功";
        });
        s.on("mine/update/nickname", r -> {
            JsonObject u = r.user();
            u.addProperty("username", r.need("nickName", "请输入昵称"));
            return "修改成功";
        });
        s.on("mine/update/remark", r -> {
            JsonObject u = r.user();
            u.addProperty("remark", r.need("remark", "请输入个人简介"));
            return "修改成功";
        });
        s.on("mine/update/country", r -> {
            JsonObject u = r.user();
            JsonObject c = st.find("countries", "countryId", r.need("countryId", "请选择国家"));
            if (c == null) throw Refusal.bad("国家不存在");
            u.addProperty("countryId", J.i(c, "countryId"));
            u.addProperty("country", J.s(c, "countryName"));
            return "修改成功";
        });
        s.on("mine/countrylist", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject c : st.list("countries")) out.add(J.pick(c, "countryId", "countryName", "hasChild"));
            return J.arr(out);
        });
        // Areas of the world: type 1 answers the top level (parent 0), type 2 the children of id.
        s.on("add/area", r -> {
            String parent = r.i("type", 1) == 1 ? "0" : String.valueOf(r.i("id", 0));
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject a : st.all("worldAreas", "parentId", parent)) {
                boolean hasChild = !st.all("worldAreas", "parentId", J.s(a, "id")).isEmpty();
                out.add(J.obj("id", J.i(a, "id"), "name", J.s(a, "name"), "hasChild", hasChild));
            }
            return J.arr(out);
        });

        s.on("mine/info", r -> {
            JsonObject u = r.user();
            JsonObject o = J.obj("name", J.s(u, "username"), "contractName", J.s(u, "contractName"),
                    "contractPhone", J.s(u, "contractPhone"), "companyName", J.s(u, "companyName"),
                    "address", J.s(u, "address"));
            for (String k : new String[]{"image", "businessPhoto", "frontPhoto", "reversePhoto"}) {
                String v = J.s(u, k);
                o.addProperty(k, v);
                o.addProperty("half" + Character.toUpperCase(k.charAt(0)) + k.substring(1), v);
            }
            return o;
        });
        s.on("mine/updateinfo", r -> {
            JsonObject u = r.user();
            String companyName = r.need("companyName", "请输入公司名称");
            String address = r.need("address", "请输入公司地址");
            String contractName = r.need("contractName", "请输入联系人");
            String contractPhone = r.need("contractPhone", "请输入联系方式");
            u.addProperty("companyName", companyName);
            u.addProperty("address", address);
            u.addProperty("contractName", contractName);
            u.addProperty("contractPhone", contractPhone);
            for (String k : new String[]{"businessPhoto", "frontPhoto", "reversePhoto", "image"}) {
                String v = r.p(k, null);
                if (v != null) u.addProperty(k, v);
            }
            String image = r.p("image", null);
            if (image != null) u.addProperty("img", image);
            return "保存成功";
        });

        s.on("mine/bill", r -> {
            JsonObject t = J.o(r.user(), "taxInfo");
            return t == null ? J.obj() : J.pick(t, "name", "taxNum", "bank", "account", "address", "phone");
        });
        s.on("mine/updatebill", r -> {
            JsonObject u = r.user();
            JsonObject t = J.obj("name", r.need("name", "请输入公司名称"), "taxNum", r.need("taxNum", "请输入税号"),
                    "bank", r.need("bank", "请输入开户行"), "account", r.need("account", "请输入账号"),
                    "address", r.need("address", "请输入地址"), "phone", r.need("phone", "请输入电话"));
            u.add("taxInfo", t);
            return "保存成功";
        });

        // MineLimitActivity: the credit line, what of it is used (as text), what is left, and the
        // balance.
        s.on("mine/myaccount", r -> {
            JsonObject u = r.user();
            return J.obj("credit", J.money(J.d(u, "credit")), "score", String.format("%.2f", J.money(J.d(u, "creditUsed"))),
                    "remian", availableCredit(u), "balance", J.money(J.d(u, "balance")));
        });
        // ProfileFragment labels balance "可用额度" (available credit) and whitepay "余额" (balance).
        s.on("mall/info", r -> {
            JsonObject u = r.user();
            return J.obj("id", J.i(u, "id"), "username", J.s(u, "username"), "img", J.s(u, "img"),
                    "phone", J.s(u, "phone"), "balance", availableCredit(u), "whitepay", J.money(J.d(u, "balance")));
        });
    }

    static double availableCredit(JsonObject u) {
        return J.money(Math.max(0, J.d(u, "credit") - J.d(u, "creditUsed")));
    }

    private static String phone(Req r, String key) {
        String phone = r.need(key, "请输入手机号");
        if (!phone.matches("\\+?[0-9]{5,20}")) throw Refusal.bad("手机号格式不正确");
        return phone;
    }

    private static String issueCode(Store st, String phone) {
        String code = st.digits(6);
        st.codes.put(phone, code);
        System.out.println("code for " + phone + ": " + code);
        return "验证码已发送";
    }

    private static void checkCode(Store st, String phone, String code) {
        String issued = st.codes.get(phone);
        if (issued == null) throw Refusal.bad("请先获取验证码");
        if (!issued.equals(code)) throw Refusal.bad("验证码错误");
    }

    private static JsonObject newUser(Store st, String phone, String password) {
        JsonObject u = J.obj("phone", phone, "password", password, "username", phone, "img", "",
                "credit", 0, "creditUsed", 0, "balance", 0, "score", 0, "accept", true,
                "createTime", J.now());
        return st.add("users", u);
    }

    /** The password as stored, or its MD5 (SetPwdActivity sends the MD5 of what was typed). */
    static boolean passwordMatches(JsonObject u, String password) {
        String stored = J.s(u, "password");
        return stored.equals(password) || stored.equalsIgnoreCase(md5(password));
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String signIn(Store st, JsonObject u) {
        String token = st.token();
        st.tokens.put(token, J.i(u, "id"));
        return token;
    }
}
