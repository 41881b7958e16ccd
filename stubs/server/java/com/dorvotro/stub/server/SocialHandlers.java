package com.dorvotro.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the backend stand-in (see BackendServer). The social side: the square (labels, home,
 * hot, rewards, KOLs, countries, search), content detail, comments, praise, favourites, follows,
 * the home feeds and publishing, reward replies, wishes and gifts (payment by Alipay or WeChat
 * answers the strings for their stand-ins and stays unpaid), messages, rankings, points, coupons,
 * props, games and the wallet.
 *
 * Content type: 1 service, 2 reward, 3 show, 4 wish. A content record holds id, userId, type,
 * title, content, images ([{imageUrl, scale}]), labelIds, countryId, createTime, price, and for a
 * wish goodsId and status ("active", "applied", "done").
 */
final class SocialHandlers {

    private SocialHandlers() {
    }

    static void register(BackendServer s) {
        final Store st = s.store();

        // ---- labels ----
        s.on("square/lable", r -> {
            JsonObject u = r.userOrNull();
            JsonArray mine = u == null ? new JsonArray() : J.list(u, "labelIds");
            List<JsonObject> my = new ArrayList<>(), other = new ArrayList<>();
            for (JsonObject l : st.list("labels")) {
                boolean chosen = mine.size() == 0 || contains(mine, J.i(l, "id"));
                (chosen ? my : other).add(tag(l, chosen));
            }
            return J.obj("myLable", J.arr(my), "otherLable", J.arr(other));
        });
        s.on("add/articlelable", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject l : st.list("labels")) out.add(tag(l, false));
            return J.arr(out);
        });

        // ---- square ----
        s.on("square/home", r -> {
            JsonObject v = r.userOrNull();
            int label = r.i("lableId", 0);
            JsonObject o = new JsonObject();
            List<JsonObject> banners = new ArrayList<>();
            for (JsonObject b : st.list("banners")) banners.add(J.pick(b, "id", "bannerImage", "bannerUrl", "type"));
            o.add("banner", J.arr(banners));
            List<JsonObject> tags = new ArrayList<>();
            for (JsonObject l : st.list("labels")) tags.add(tag(l, J.i(l, "id") == label));
            o.add("lable", J.arr(tags));
            List<JsonObject> hot = new ArrayList<>(), reward = new ArrayList<>();
            for (JsonObject c : hotFirst(contents(st, label))) {
                if (J.i(c, "type") == 2) {
                    if (reward.size() < 4) reward.add(listView(st, c, v));
                } else if (hot.size() < 4) {
                    hot.add(listView(st, c, v));
                }
            }
            o.add("hotItem", J.arr(hot));
            o.add("rewardItem", J.arr(reward));
            List<JsonObject> kols = new ArrayList<>();
            for (JsonObject u : kols(st, label)) if (kols.size() < 6) kols.add(kolView(st, u, v));
            o.add("kolItem", J.arr(kols));
            List<JsonObject> countries = new ArrayList<>();
            for (JsonObject c : st.list("countries")) {
                List<JsonObject> items = new ArrayList<>();
                for (JsonObject x : contents(st, label)) {
                    if (J.i(x, "countryId") == J.i(c, "countryId") && items.size() < 4) items.add(listView(st, x, v));
                }
                if (!items.isEmpty()) {
                    countries.add(J.obj("countryId", J.i(c, "countryId"), "countryName", J.s(c, "countryName"), "countryItem", J.arr(items)));
                }
            }
            o.add("country", J.arr(countries));
            return o;
        });
        s.on("square/hot", r -> {
            JsonObject v = r.userOrNull();
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject c : hotFirst(contents(st, r.i("lableId", 0)))) if (J.i(c, "type") != 2) out.add(listView(st, c, v));
            return J.arr(r.page(out, "pageIndex", 1, 10));
        });
        s.on("square/reward", r -> {
            JsonObject v = r.userOrNull();
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject c : contents(st, r.i("lableId", 0))) if (J.i(c, "type") == 2) out.add(listView(st, c, v));
            return J.arr(r.page(out, "pageIndex", 1, 10));
        });
        s.on("square/kol", r -> {
            JsonObject v = r.userOrNull();
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject u : kols(st, r.i("lableId", 0))) out.add(kolView(st, u, v));
            return J.arr(r.page(out, "pageIndex", 1, 10));
        });
        s.on("square/country/select", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject c : st.list("countries")) {
                if (st.find("contents", "countryId", J.s(c, "countryId")) != null) {
                    out.add(J.obj("countryId", J.i(c, "countryId"), "countryName", J.s(c, "countryName")));
                }
            }
            return J.arr(out);
        });
        s.on("square/country", r -> {
            JsonObject v = r.userOrNull();
            int country = r.i("countryId", 0);
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject c : contents(st, 0)) if (country == 0 || J.i(c, "countryId") == country) out.add(listView(st, c, v));
            return J.arr(r.page(out, "pageIndex", 1, 10));
        });
        s.on("square/search/content", r -> {
            String key = r.p("content", "");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject c : contents(st, 0)) {
                if (!J.contains(c, key, "title", "content")) continue;
                out.add(J.obj("contentId", J.i(c, "id"), "type", J.i(c, "type"), "title", J.s(c, "title"),
                        "detail", J.s(c, "content"), "image", firstImage(c)));
            }
            return J.arr(r.page(out, "pageIndex", 1, 10));
        });
        s.on("square/search/user", r -> {
            String key = r.p("content", "");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject u : st.list("users")) {
                if (!J.contains(u, key, "username", "phone")) continue;
                out.add(J.obj("userId", J.i(u, "id"), "userName", J.s(u, "username"), "image", J.s(u, "img"),
                        "gender", J.i(u, "gender"), "remark", J.s(u, "remark")));
            }
            return J.arr(r.page(out, "pageIndex", 1, 10));
        });

        // ---- content ----
        s.on("square/detail", r -> detailView(st, content(st, r.p("contentId", r.p("id"))), r.userOrNull()));
        // Comments of a content, page from 1: the top-level ones with their replies inside.
        s.on("square/comment", r -> {
            JsonObject c = content(st, r.p("contentId"));
            List<JsonObject> top = new ArrayList<>();
            int all = 0;
            for (JsonObject m : MallHandlers.newest(st.all("comments", "contentId", J.s(c, "id")))) {
                all++;
                if (J.i(m, "parentId") != 0) continue;
                JsonObject v = commentView(st, m);
                List<JsonObject> subs = new ArrayList<>();
                for (JsonObject sub : st.all("comments", "parentId", J.s(m, "id"))) subs.add(commentView(st, sub));
                v.add("subCommentList", J.arr(subs));
                top.add(v);
            }
            return J.obj("allNum", all, "commentList", J.arr(r.page(top, "pageIndex", 1, 10)));
        });
        s.on("mine/comment", r -> {
            JsonObject u = r.user();
            JsonObject c = content(st, r.p("contentId"));
            String text = r.need("content", "请输入评论的内容");
            int parent = r.i("parentid", 0);
            if (parent != 0) {
                JsonObject p = st.byId("comments", parent);
                if (p == null || !J.is(p, "contentId", J.s(c, "id"))) throw Refusal.bad("评论不存在");
                if (J.i(p, "parentId") != 0) parent = J.i(p, "parentId");
            }
            JsonObject m = st.add("comments", J.obj("contentId", J.i(c, "id"), "userId", J.i(u, "id"), "parentId", parent,
                    "replyId", r.i("replyid", 0), "content", text, "createTime", J.now()));
            return String.valueOf(J.i(m, "id"));
        });
        // Praise and favourite switch on and off.
        s.on("mine/praise", r -> {
            JsonObject u = r.user();
            JsonObject c = content(st, r.p("contentId", r.p("id")));
            JsonObject p = mark(st, "praises", u, c);
            if (p != null) {
                st.list("praises").remove(p);
                return "取消点赞成功";
            }
            st.add("praises", J.obj("userId", J.i(u, "id"), "contentId", J.i(c, "id"), "date", J.today()));
            return "点赞成功";
        });
        s.on("mine/favorite", r -> {
            JsonObject u = r.user();
            JsonObject c = content(st, r.p("contentId", r.p("id")));
            JsonObject f = mark(st, "favorites", u, c);
            if (f != null) {
                st.list("favorites").remove(f);
                return "取消收藏成功";
            }
            st.add("favorites", J.obj("userId", J.i(u, "id"), "contentId", J.i(c, "id"), "date", J.today()));
            return "收藏成功";
        });
        // UserCollectActivity: the caller's favourites grouped by the day they were added, page from 1.
        BackendServer.Route favorites = r -> {
            JsonObject u = r.user();
            Map<String, JsonArray> byDate = new LinkedHashMap<>();
            for (JsonObject f : MallHandlers.newest(st.all("favorites", "userId", J.s(u, "id")))) {
                JsonObject c = st.byId("contents", J.i(f, "contentId"));
                if (c == null) continue;
                JsonObject owner = st.user(J.i(c, "userId"));
                JsonArray day = byDate.get(J.s(f, "date"));
                if (day == null) byDate.put(J.s(f, "date"), day = new JsonArray());
                day.add(J.obj("serviceId", J.i(c, "id"), "type", J.i(c, "type"), "title", J.s(c, "title"),
                        "image", firstImage(c), "userName", J.s(owner, "username"), "userImage", J.s(owner, "img"),
                        "date", J.s(f, "date")));
            }
            List<JsonObject> out = new ArrayList<>();
            for (Map.Entry<String, JsonArray> e : byDate.entrySet()) out.add(J.obj("date", e.getKey(), "favorites", e.getValue()));
            return J.arr(r.page(out, "page", 1, 10));
        };
        s.on("mine/favoritelist", favorites);
        s.on("content/report", r -> {
            JsonObject u = r.user();
            JsonObject c = content(st, r.p("contentId"));
            st.add("reports", J.obj("userId", J.i(u, "id"), "contentId", J.i(c, "id"), "createTime", J.now()));
            return "举报成功";
        });
        s.on("content/deletecontent", r -> {
            JsonObject u = r.user();
            JsonObject c = content(st, r.p("contentId"));
            if (J.i(c, "userId") != J.i(u, "id")) throw Refusal.bad("只能删除自己发布的内容");
            st.list("contents").remove(c);
            return "删除成功";
        });
        // Uses one of the user's reward props (type 4) or horn props (type 5) on the content.
        s.on("content/reward", r -> {
            JsonObject u = r.user();
            JsonObject c = content(st, r.p("contentId"));
            useProp(st, u, 4, "您没有可用的打赏道具");
            c.addProperty("rewardCount", J.i(c, "rewardCount") + 1);
            return "打赏成功";
        });
        s.on("content/smallhorn", r -> {
            JsonObject u = r.user();
            JsonObject c = content(st, r.p("contentId"));
            useProp(st, u, 5, "您没有可用的小喇叭");
            c.addProperty("isTop", 1);
            return "使用成功";
        });

        // ---- people ----
        s.on("mine/follow", r -> {
            JsonObject u = r.user();
            JsonObject other = user(st, r.p("userId"));
            if (J.i(other, "id") == J.i(u, "id")) throw Refusal.bad("不能关注自己");
            if (follows(st, J.i(u, "id"), J.i(other, "id")) == null) {
                st.add("follows", J.obj("userId", J.i(u, "id"), "followUserId", J.i(other, "id"), "createTime", J.now()));
            }
            return "关注成功";
        });
        s.on("mine/unfollow", r -> {
            JsonObject u = r.user();
            JsonObject other = user(st, r.p("userId"));
            JsonObject f = follows(st, J.i(u, "id"), J.i(other, "id"));
            if (f != null) st.list("follows").remove(f);
            return "取消关注成功";
        });
        // Fans of userId (follower) and the people userId follows (followed), page from 1.
        s.on("mine/follower", r -> {
            JsonObject who = r.i("userId", 0) > 0 ? user(st, r.p("userId")) : r.user();
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject f : MallHandlers.newest(st.all("follows", "followUserId", J.s(who, "id")))) {
                JsonObject u = st.user(J.i(f, "userId"));
                if (u != null) out.add(userView(u));
            }
            return J.arr(r.page(out, "page", 1, 10));
        });
        s.on("mine/followed", r -> {
            JsonObject who = r.i("userId", 0) > 0 ? user(st, r.p("userId")) : r.user();
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject f : MallHandlers.newest(st.all("follows", "userId", J.s(who, "id")))) {
                JsonObject u = st.user(J.i(f, "followUserId"));
                if (u != null) out.add(userView(u));
            }
            return J.arr(r.page(out, "page", 1, 10));
        });
        // A user's page (userId 0: the caller's own).
        s.on("mine/home", r -> {
            JsonObject v = r.userOrNull();
            JsonObject who = r.i("userId", 0) > 0 ? user(st, r.p("userId")) : r.user();
            List<String> images = new ArrayList<>();
            List<JsonObject> history = new ArrayList<>();
            for (JsonObject c : MallHandlers.newest(st.all("contents", "userId", J.s(who, "id")))) {
                history.add(listView(st, c, v));
                if (images.size() < 5 && !firstImage(c).isEmpty()) images.add(firstImage(c));
            }
            if (images.isEmpty() && !J.s(who, "img").isEmpty()) images.add(J.s(who, "img"));
            return J.obj("userId", J.i(who, "id"), "userName", J.s(who, "username"), "userImage", J.s(who, "img"),
                    "gender", J.i(who, "gender"), "remark", J.s(who, "remark"),
                    "isFollowed", v != null && follows(st, J.i(v, "id"), J.i(who, "id")) != null ? 1 : 0,
                    "follow", st.all("follows", "userId", J.s(who, "id")).size(),
                    "follower", st.all("follows", "followUserId", J.s(who, "id")).size(),
                    "orderNum", J.i(who, "orderNum"), "score", J.d(who, "creditScore"),
                    "imageList", J.arr(images), "historyList", J.arr(history));
        });

        // ---- feeds and publishing ----
        // type 0: the people the caller follows; 1: recommended, by tagId (0 all); 2: wishes;
        // 3: services. keyWords searches titles and text. Page from 1.
        s.on("home", r -> {
            JsonObject v = r.userOrNull();
            int type = r.i("type", 1);
            String key = r.p("keyWords", "");
            if (type == 0 && v == null) throw Refusal.login();
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject c : contents(st, type == 1 ? r.i("tagId", 0) : 0)) {
                if (!J.contains(c, key, "title", "content")) continue;
                int t = J.i(c, "type");
                if (type == 0) {
                    if (follows(st, J.i(v, "id"), J.i(c, "userId")) == null) continue;
                } else if (type == 2 && t != 4) {
                    continue;
                } else if (type == 3 && t != 1) {
                    continue;
                }
                out.add(indexView(st, c, v));
            }
            return J.arr(r.page(out, "page", 1, 10));
        });
        // ServicePostActivity: info is a JSON object {title, content, type (0 show, 1 wish),
        // tagIds, fansIds, addressId, giftId, imageList [{imageUrl, scale}]}.
        s.on("home/publish", r -> {
            JsonObject u = r.user();
            JsonElement e;
            try {
                e = JsonParser.parseString(r.need("info", "请输入正文内容"));
            } catch (RuntimeException ex) {
                throw Refusal.bad("发布内容格式不正确");
            }
            if (!e.isJsonObject()) throw Refusal.bad("发布内容格式不正确");
            JsonObject info = e.getAsJsonObject();
            if (J.s(info, "content").trim().isEmpty()) throw Refusal.bad("请输入正文内容");
            if (J.s(info, "tagIds").trim().isEmpty()) throw Refusal.bad("请选择标签");
            JsonArray images = new JsonArray();
            for (JsonElement im : J.list(info, "imageList")) {
                JsonObject i = im.getAsJsonObject();
                if (J.s(i, "imageUrl").isEmpty()) continue;
                images.add(J.obj("imageUrl", J.s(i, "imageUrl"), "scale", J.d(i, "scale") > 0 ? J.d(i, "scale") : 1.0));
            }
            if (images.size() == 0) throw Refusal.bad("请上传图片");
            boolean wish = J.i(info, "type") == 1;
            JsonArray labelIds = new JsonArray();
            for (String t : J.s(info, "tagIds").split(",")) if (!t.trim().isEmpty()) labelIds.add(Integer.parseInt(t.trim()));
            String content = J.s(info, "content").trim();
            String title = J.s(info, "title").trim();
            if (title.isEmpty()) title = content.length() > 20 ? content.substring(0, 20) : content;
            JsonObject c = J.obj("userId", J.i(u, "id"), "type", wish ? 4 : 3, "title", title, "content", content,
                    "images", images, "labelIds", labelIds, "countryId", J.i(u, "countryId"), "createTime", J.now(),
                    "fansIds", J.s(info, "fansIds"), "addressId", J.i(info, "addressId"));
            if (wish) {
                JsonObject gift = st.byId("gifts", J.i(info, "giftId"));
                if (gift == null) throw Refusal.bad("请选择心愿礼品");
                c.addProperty("goodsId", J.i(gift, "id"));
                c.addProperty("price", J.d(gift, "price"));
                c.addProperty("status", "active");
            }
            st.add("contents", c);
            return String.valueOf(J.i(c, "id"));
        });

        // ---- reward replies ----
        s.on("mine/rewardinfo", r -> {
            JsonObject u = r.user();
            JsonObject c = content(st, r.p("contentId"));
            String text = r.need("content", "请输入留言内容");
            if (J.i(c, "userId") == J.i(u, "id")) throw Refusal.bad("不能应答自己的悬赏");
            if (reply(st, c, u) != null) throw Refusal.bad("您已经应答过了");
            st.add("replies", J.obj("contentId", J.i(c, "id"), "userId", J.i(u, "id"), "content", text,
                    "createTime", J.now(), "viewed", false, "chosen", false));
            return "留言成功";
        });
        s.on("mine/responseinfo", r -> {
            JsonObject v = r.user();
            JsonObject c = content(st, r.p("contentId"));
            if (J.i(c, "userId") != J.i(v, "id")) throw Refusal.bad("只有题主可以查看应答");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject rep : st.all("replies", "contentId", J.s(c, "id"))) {
                JsonObject u = st.user(J.i(rep, "userId"));
                out.add(J.obj("replyId", J.i(rep, "id"), "userId", J.i(u, "id"), "userName", J.s(u, "username"),
                        "userImage", J.s(u, "img"), "gender", J.i(u, "gender"), "score", J.d(u, "creditScore"),
                        "num", J.i(u, "orderNum"), "remark", J.s(u, "remark"), "content", J.s(rep, "content"),
                        "show", J.b(rep, "viewed")));
            }
            return J.arr(out);
        });
        s.on("content/viewanswer", r -> {
            JsonObject rep = ownReply(st, r);
            rep.addProperty("viewed", true);
            return "已查看";
        });
        s.on("content/chooseanswer", r -> {
            JsonObject rep = ownReply(st, r);
            for (JsonObject o : st.all("replies", "contentId", J.s(rep, "contentId"))) o.addProperty("chosen", false);
            rep.addProperty("chosen", true);
            JsonObject c = st.byId("contents", J.i(rep, "contentId"));
            if (c != null) c.addProperty("status", "done");
            return "已选择";
        });
        // The caller's replies, page from 1: status 0 ongoing, 1 done, 2 chosen.
        s.on("mine/response", r -> {
            JsonObject u = r.user();
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject rep : MallHandlers.newest(st.all("replies", "userId", J.s(u, "id")))) {
                JsonObject c = st.byId("contents", J.i(rep, "contentId"));
                if (c == null) continue;
                int status = J.b(rep, "chosen") ? 2 : J.is(c, "status", "done") ? 1 : 0;
                out.add(J.obj("title", J.s(c, "title"), "createTime", J.s(rep, "createTime"), "price", J.d(c, "price"),
                        "isPay", J.i(c, "isPay"), "isbrowse", J.b(rep, "viewed") ? 1 : 0, "status", status));
            }
            return J.arr(r.page(out, "page", 1, 10));
        });
        // Pays the reward's earnest money: payType 3 from the wallet, 1 Alipay and 2 WeChat
        // answer the strings for their stand-ins and leave it unpaid.
        s.on("message/payreward", r -> {
            JsonObject u = r.user();
            JsonObject c = content(st, r.p("contentId"));
            if (J.i(c, "type") != 2 || J.i(c, "userId") != J.i(u, "id")) throw Refusal.bad("只有题主可以支付诚意金");
            int payType = r.i("payType", 0);
            double money = J.d(c, "price");
            if (J.i(c, "isPay") == 1) return J.obj("orderId", J.i(c, "id"), "payResult", 1);
            if (payType == 3) {
                if (J.d(u, "walletBalance") < money) throw Refusal.bad("余额不足");
                u.addProperty("walletBalance", J.money(J.d(u, "walletBalance") - money));
                st.add("walletBills", J.obj("userId", J.i(u, "id"), "reason", "悬赏诚意金", "money", money, "type", 2, "time", J.now()));
                c.addProperty("isPay", 1);
                return J.obj("orderId", J.i(c, "id"), "payResult", 1);
            }
            if (payType != 1 && payType != 2) throw Refusal.bad("请选择支付方式");
            JsonObject order = st.add("payOrders", J.obj("kind", "reward", "contentId", J.i(c, "id"), "userId", J.i(u, "id"),
                    "money", money, "payType", payType, "paid", false, "createTime", J.now()));
            return payInfo(order, payType, "悬赏诚意金");
        });
        // Banners shown after a payment.
        s.on("message/paysuccess", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject b : st.list("banners")) out.add(J.pick(b, "id", "bannerImage", "bannerUrl", "type"));
            return J.arr(out);
        });
        s.on("message/getalipayauthinfo", r -> "apiname=com.alipay.account.auth&app_id=stand-in&method=alipay.open.auth.sdk.code.get"
                + "&target_id=" + st.token() + "&sign=stand-in");

        // ---- messages ----
        // People who followed the caller, newest first, page from 1.
        s.on("message/follow", r -> {
            JsonObject u = r.user();
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject f : MallHandlers.newest(st.all("follows", "followUserId", J.s(u, "id")))) {
                JsonObject fan = st.user(J.i(f, "userId"));
                if (fan == null) continue;
                out.add(J.obj("userId", J.i(fan, "id"), "userName", J.s(fan, "username"), "userImage", J.s(fan, "img"),
                        "content", "关注了你", "createDate", J.s(f, "createTime"),
                        "isFollowed", follows(st, J.i(u, "id"), J.i(fan, "id")) != null ? "1" : "0"));
            }
            return J.arr(r.page(out, "page", 1, 10));
        });
        // The latest notice, and one row per person who wrote to the caller (type 2 followed,
        // 3 stranger) with the latest message and the unread count.
        s.on("message/home", r -> {
            JsonObject u = r.user();
            int me = J.i(u, "id");
            JsonObject notice = null;
            for (JsonObject n : MallHandlers.newest(st.list("notices"))) {
                if (J.i(n, "userId") == 0 || J.i(n, "userId") == me) {
                    notice = n;
                    break;
                }
            }
            Map<Integer, JsonObject> rows = new LinkedHashMap<>();
            for (JsonObject m : MallHandlers.newest(st.list("messages"))) {
                int other;
                if (J.i(m, "toUserId") == me) other = J.i(m, "fromUserId");
                else if (J.i(m, "fromUserId") == me) other = J.i(m, "toUserId");
                else continue;
                JsonObject row = rows.get(other);
                if (row == null) {
                    JsonObject ou = st.user(other);
                    row = J.obj("userId", other, "userName", J.s(ou, "username"), "userImage", J.s(ou, "img"),
                            "type", follows(st, me, other) != null ? 2 : 3, "message", J.s(m, "message"),
                            "messageType", J.i(m, "messageType"), "createTime", J.s(m, "createTime"), "nums", 0);
                    rows.put(other, row);
                }
                if (J.i(m, "toUserId") == me && !J.b(m, "read")) row.addProperty("nums", J.i(row, "nums") + 1);
            }
            return J.obj("systemMessage", notice == null ? "" : J.s(notice, "title"),
                    "systemMessageTime", notice == null ? "" : J.s(notice, "date"),
                    "messageList", J.arr(new ArrayList<>(rows.values())));
        });
        // New content from the people the caller follows, with its first three comments.
        s.on("message/dynamic", r -> {
            JsonObject u = r.user();
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject c : contents(st, 0)) {
                if (follows(st, J.i(u, "id"), J.i(c, "userId")) == null) continue;
                JsonObject owner = st.user(J.i(c, "userId"));
                List<JsonObject> comments = new ArrayList<>();
                List<JsonObject> all = st.all("comments", "contentId", J.s(c, "id"));
                for (JsonObject m : all) {
                    if (comments.size() == 3) break;
                    comments.add(commentView(st, m));
                }
                out.add(J.obj("contentId", J.i(c, "id"), "type", J.i(c, "type"), "content", J.s(c, "title"),
                        "contentImage", firstImage(c), "imageSize", J.list(c, "images").size(),
                        "createTime", J.s(c, "createTime"), "userName", J.s(owner, "username"), "userPhoto", J.s(owner, "img"),
                        "praiseCount", st.all("praises", "contentId", J.s(c, "id")).size(), "commentCount", all.size(),
                        "praise", mark(st, "praises", u, c) != null, "lable", labelNames(st, c), "commentList", J.arr(comments)));
            }
            return J.arr(r.page(out, "page", 1, 10));
        });
        // The services (content type 1) of a user, page from 1.
        s.on("message/servicelist", r -> {
            JsonObject v = r.userOrNull();
            JsonObject who = r.i("userId", 0) > 0 ? user(st, r.p("userId")) : r.user();
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject c : contents(st, 0)) {
                if (J.i(c, "userId") == J.i(who, "id") && J.i(c, "type") == 1) out.add(listView(st, c, v));
            }
            return J.arr(r.page(out, "pageIndex", 1, 10));
        });

        // ---- gifts and wishes ----
        // Gifts by category (-1 all), keyword, page from 1.
        s.on("goods", r -> {
            String cat = r.p("categuryid", "-1");
            String key = r.p("keywords", "");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject g : st.list("gifts")) {
                if (!cat.equals("-1") && !J.is(g, "categoryId", cat)) continue;
                if (!J.contains(g, key, "title", "introduction")) continue;
                out.add(giftView(g));
            }
            return J.arr(r.page(out, "page", 1, 10));
        });
        s.on("goods/selectgoods", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject g : st.list("gifts")) out.add(giftView(g));
            return J.arr(r.page(out, "page", 1, 10));
        });
        // Whom a gift can be sent to: the caller's fans (selectfans) or the people the caller
        // follows (selectuer).
        s.on("goods/selectfans", r -> {
            JsonObject u = r.user();
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject f : st.all("follows", "followUserId", J.s(u, "id"))) out.add(fanView(st, st.user(J.i(f, "userId"))));
            out.removeIf(o -> o == null);
            return J.arr(r.page(out, "page", 1, 10));
        });
        s.on("goods/selectuer", r -> {
            JsonObject u = r.user();
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject f : st.all("follows", "userId", J.s(u, "id"))) out.add(fanView(st, st.user(J.i(f, "followUserId"))));
            out.removeIf(o -> o == null);
            return J.arr(r.page(out, "page", 1, 10));
        });
        // Sends a gift to users (comma-separated ids), paid by Alipay (1) or WeChat (2): answers
        // the strings for their stand-ins; the gift is delivered once paid.
        s.on("goods/send", r -> {
            JsonObject u = r.user();
            JsonObject g = st.byId("gifts", r.i("goodsId", 0));
            if (g == null) throw Refusal.bad("礼品不存在");
            List<Integer> to = new ArrayList<>();
            for (String id : r.need("userId", "请选择赠送的好友").split(",")) {
                if (id.trim().isEmpty()) continue;
                to.add(J.i(user(st, id.trim()), "id"));
            }
            if (to.isEmpty()) throw Refusal.bad("请选择赠送的好友");
            int payType = r.i("type", 0);
            if (payType != 1 && payType != 2) throw Refusal.bad("请选择支付方式");
            JsonObject order = st.add("payOrders", J.obj("kind", "gift", "goodsId", J.i(g, "id"), "userId", J.i(u, "id"),
                    "toUserIds", J.arr(to), "money", J.money(J.d(g, "price") * to.size()), "payType", payType, "paid", false,
                    "createTime", J.now()));
            return payInfo(order, payType, J.s(g, "title"));
        });
        // Gifts received (type 0) or sent (type 1), grouped by date, optionally of one date.
        s.on("goods/gifthistory", r -> {
            JsonObject u = r.user();
            boolean sent = r.i("type", 0) == 1;
            String date = r.p("date", "");
            Map<String, JsonArray> byDate = new LinkedHashMap<>();
            for (JsonObject go : MallHandlers.newest(st.list("giftOrders"))) {
                if (J.i(go, sent ? "fromUserId" : "toUserId") != J.i(u, "id")) continue;
                if (!date.isEmpty() && !J.s(go, "date").startsWith(date)) continue;
                JsonObject g = st.byId("gifts", J.i(go, "goodsId"));
                if (g == null) continue;
                JsonArray day = byDate.get(J.s(go, "date"));
                if (day == null) byDate.put(J.s(go, "date"), day = new JsonArray());
                day.add(giftView(g));
            }
            List<JsonObject> out = new ArrayList<>();
            for (Map.Entry<String, JsonArray> e : byDate.entrySet()) out.add(J.obj("date", e.getKey(), "itemList", e.getValue()));
            return J.arr(r.page(out, "page", 1, 10));
        });
        // The caller's wishes (type 0) or the wishes the caller supported (type 1). WishBean
        // type 0 is a wish still collecting (with its percent), 1 a finished one.
        s.on("goods/wish", r -> {
            JsonObject u = r.user();
            boolean supported = r.i("type", 0) == 1;
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject c : contents(st, 0)) {
                if (J.i(c, "type") != 4) continue;
                if (supported) {
                    boolean mine = false;
                    for (JsonObject sp : st.all("wishSupports", "contentId", J.s(c, "id"))) {
                        if (J.i(sp, "userId") == J.i(u, "id") && J.b(sp, "paid")) mine = true;
                    }
                    if (!mine) continue;
                } else if (J.i(c, "userId") != J.i(u, "id")) {
                    continue;
                }
                out.add(J.obj("id", J.i(c, "id"), "title", J.s(c, "title"), "image", firstImage(c),
                        "description", J.s(c, "content"), "type", J.is(c, "status", "done") ? 1 : 0,
                        "percent", String.valueOf(percent(st, c))));
            }
            return J.arr(r.page(out, "page", 1, 10));
        });
        // The supporters of a wish, for its owner to thank.
        s.on("goods/wishlist", r -> {
            r.user();
            JsonObject c = content(st, r.p("serviceId"));
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject sp : st.all("wishSupports", "contentId", J.s(c, "id"))) {
                if (!J.b(sp, "paid")) continue;
                JsonObject u = st.user(J.i(sp, "userId"));
                JsonObject v = userView(u);
                v.addProperty("id", J.i(sp, "id"));
                v.addProperty("name", J.s(u, "username") + " ￥" + J.money(J.d(sp, "money")));
                out.add(v);
            }
            return J.arr(r.page(out, "page", 1, 20));
        });
        // The owner finishes a wish, thanking the chosen supporters.
        s.on("goods/confirm", r -> {
            JsonObject u = r.user();
            JsonObject c = null;
            for (String id : r.need("userWishId", "请选择支持者").split(",")) {
                JsonObject sp = st.find("wishSupports", "id", id.trim());
                if (sp == null) throw Refusal.bad("支持记录不存在");
                JsonObject w = st.byId("contents", J.i(sp, "contentId"));
                if (w == null || J.i(w, "userId") != J.i(u, "id")) throw Refusal.bad("只能完成自己的心愿");
                sp.addProperty("thanked", true);
                c = w;
            }
            if (c != null) c.addProperty("status", "done");
            return "心愿已完成";
        });
        s.on("goods/apply", r -> {
            JsonObject u = r.user();
            JsonObject c = content(st, r.p("serviceId"));
            if (J.i(c, "userId") != J.i(u, "id") || J.i(c, "type") != 4) throw Refusal.bad("只能申请完成自己的心愿");
            if (!J.is(c, "status", "active")) throw Refusal.bad("该心愿已申请完成");
            c.addProperty("status", "applied");
            return "申请成功";
        });
        // Supports a wish with money, by Alipay (1) or WeChat (2): answers the strings for their
        // stand-ins; the support counts once paid.
        s.on("goods/pay", r -> {
            JsonObject u = r.user();
            JsonObject c = content(st, r.p("serviceid"));
            if (J.i(c, "type") != 4 || !J.is(c, "status", "active")) throw Refusal.bad("该心愿不能支持");
            double money = r.d("money", 0);
            if (money <= 0) throw Refusal.bad("请选择支付金额");
            int payType = r.i("type", 0);
            if (payType != 1 && payType != 2) throw Refusal.bad("请选择支付方式");
            JsonObject sp = st.add("wishSupports", J.obj("contentId", J.i(c, "id"), "userId", J.i(u, "id"), "money", J.money(money),
                    "paid", false, "createTime", J.now()));
            JsonObject order = st.add("payOrders", J.obj("kind", "wish", "supportId", J.i(sp, "id"), "userId", J.i(u, "id"),
                    "money", J.money(money), "payType", payType, "paid", false, "createTime", J.now()));
            return payInfo(order, payType, "支持心愿");
        });

        // ---- news ----
        s.on("news/rank", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject k : st.list("ranks")) out.add(J.obj("rankId", J.i(k, "id"), "rankImage", J.s(k, "rankImage"), "rankText", J.s(k, "rankText")));
            return J.arr(out);
        });
        // A ranking's items in order; an item's id is its place (1 first), which RankDetailActivity
        // shows. Rankings 1, 2 and others are tags, people and contents.
        s.on("news/rank/detail", r -> {
            JsonObject k = st.find("ranks", "id", r.p("rankId"));
            if (k == null) throw Refusal.bad("榜单不存在");
            JsonArray items = J.list(k, "items");
            List<JsonObject> out = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                JsonObject it = J.pick(items.get(i).getAsJsonObject(), "id", "image", "name");
                JsonObject next = i + 1 < items.size() ? items.get(i + 1).getAsJsonObject() : null;
                it.addProperty("nextId", next == null ? 0 : J.i(next, "id"));
                it.addProperty("nextName", next == null ? "" : J.s(next, "name"));
                out.add(it);
            }
            return J.arr(out);
        });
        // Past contents grouped by the day they were published; dateTime picks one day ("" all).
        s.on("news/history", r -> {
            JsonObject v = r.userOrNull();
            String date = r.p("dateTime", "");
            Map<String, JsonArray> byDate = new LinkedHashMap<>();
            for (JsonObject c : contents(st, 0)) {
                String day = J.s(c, "createTime").length() >= 10 ? J.s(c, "createTime").substring(0, 10) : J.s(c, "createTime");
                if (!date.isEmpty() && !day.startsWith(date)) continue;
                JsonArray list = byDate.get(day);
                if (list == null) byDate.put(day, list = new JsonArray());
                list.add(listView(st, c, v));
            }
            List<JsonObject> out = new ArrayList<>();
            for (Map.Entry<String, JsonArray> e : byDate.entrySet()) out.add(J.obj("dateName", e.getKey(), "dateList", e.getValue()));
            return J.arr(out);
        });

        // ---- points, coupons, props, games ----
        s.on("mine/level", r -> {
            JsonObject u = r.user();
            List<JsonObject> offers = new ArrayList<>();
            for (JsonObject t : st.list("couponOffers")) offers.add(J.pick(t, "id", "name", "price", "time", "validityPeriod", "vip"));
            return J.obj("score", J.i(u, "score"), "sign", J.today().equals(J.s(u, "signDate")), "vip", J.b(u, "vip"), "counpons", J.arr(offers));
        });
        s.on("mine/sign", r -> {
            JsonObject u = r.user();
            if (J.today().equals(J.s(u, "signDate"))) throw Refusal.bad("今天已经签到过了");
            u.addProperty("signDate", J.today());
            addScore(st, u, "每日签到", 5);
            return "签到成功";
        });
        s.on("content/exchange", r -> {
            JsonObject u = r.user();
            JsonObject t = st.find("couponOffers", "id", r.need("counponId", "请选择要兑换的优惠券"));
            if (t == null) throw Refusal.bad("优惠券不存在");
            if (J.b(t, "vip") && !J.b(u, "vip")) throw Refusal.bad("该优惠券仅限会员兑换");
            if (J.i(u, "score") < J.i(t, "price")) throw Refusal.bad("积分不足");
            addScore(st, u, "兑换" + J.s(t, "name"), -J.i(t, "price"));
            st.add("coupons", J.obj("userId", J.i(u, "id"), "couponName", J.s(t, "name"), "couponMoney", J.i(t, "couponMoney"),
                    "couponLimit", J.s(t, "couponLimit"), "couponTime", J.s(t, "time"), "stauts", 0));
            return "兑换成功";
        });
        // Point changes grouped by date, page from 1.
        s.on("mine/score", r -> {
            JsonObject u = r.user();
            Map<String, JsonArray> byDate = new LinkedHashMap<>();
            for (JsonObject l : MallHandlers.newest(st.all("scoreLogs", "userId", J.s(u, "id")))) {
                String day = J.s(l, "dateTime").length() >= 10 ? J.s(l, "dateTime").substring(0, 10) : J.s(l, "dateTime");
                JsonArray list = byDate.get(day);
                if (list == null) byDate.put(day, list = new JsonArray());
                list.add(J.pick(l, "name", "dateTime", "score", "type"));
            }
            List<JsonObject> out = new ArrayList<>();
            for (Map.Entry<String, JsonArray> e : byDate.entrySet()) out.add(J.obj("dateTime", e.getKey(), "detail", e.getValue()));
            return J.arr(r.page(out, "page", 1, 10));
        });
        s.on("mine/coupon", r -> {
            JsonObject u = r.user();
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject c : MallHandlers.newest(st.all("coupons", "userId", J.s(u, "id")))) {
                out.add(J.pick(c, "id", "couponName", "couponMoney", "couponLimit", "couponTime", "stauts"));
            }
            return J.arr(r.page(out, "page", 1, 10));
        });
        s.on("mine/prop", r -> {
            JsonObject u = r.user();
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject p : st.all("props", "userId", J.s(u, "id"))) out.add(J.pick(p, "id", "propName", "propStatus", "propTime", "type"));
            return J.arr(r.page(out, "page", 1, 10));
        });
        s.on("mine/gamecenter", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject g : st.list("games")) out.add(J.pick(g, "id", "name", "image", "info", "androidUrl"));
            return J.arr(r.page(out, "pageIndex", 1, 10));
        });

        // ---- wallet ----
        s.on("wallet", r -> {
            JsonObject u = r.user();
            return J.obj("totalIncome", J.money(J.d(u, "walletIncome")), "availableBalance", J.money(J.d(u, "walletBalance")),
                    "withdrawing", J.money(J.d(u, "walletWithdrawing")));
        });
        s.on("wallet/bill", r -> {
            JsonObject u = r.user();
            Map<String, JsonArray> byDate = new LinkedHashMap<>();
            for (JsonObject b : MallHandlers.newest(st.all("walletBills", "userId", J.s(u, "id")))) {
                String day = J.s(b, "time").length() >= 10 ? J.s(b, "time").substring(0, 10) : J.s(b, "time");
                JsonArray list = byDate.get(day);
                if (list == null) byDate.put(day, list = new JsonArray());
                list.add(J.pick(b, "reason", "time", "type", "money"));
            }
            List<JsonObject> out = new ArrayList<>();
            for (Map.Entry<String, JsonArray> e : byDate.entrySet()) out.add(J.obj("date", e.getKey(), "bill", e.getValue()));
            return J.arr(r.page(out, "page", 1, 10));
        });
        // Withdraws to WeChat (type 1) or Alipay (type 2), as UserWalletActivity sends them: the
        // money leaves the available balance and waits as "withdrawing".
        s.on("wallet/withdraw", r -> {
            JsonObject u = r.user();
            double money = r.d("money", 0);
            if (money <= 0) throw Refusal.bad("请输入提现金额");
            int type = r.i("type", 0);
            if (type != 1 && type != 2) throw Refusal.bad("请选择提现方式");
            if (J.d(u, "walletBalance") < money) throw Refusal.bad("可提现金额不足");
            u.addProperty("walletBalance", J.money(J.d(u, "walletBalance") - money));
            u.addProperty("walletWithdrawing", J.money(J.d(u, "walletWithdrawing") + money));
            st.add("walletBills", J.obj("userId", J.i(u, "id"), "reason", type == 1 ? "提现到微信" : "提现到支付宝",
                    "money", J.money(money), "type", 2, "time", J.now()));
            return "提现申请已提交";
        });
    }

    /** The gift page (goods/detail/ID) shown in a WebView. */
    static String goodsPage(Store st, String id, String base) {
        JsonObject g = st.find("gifts", "id", id);
        StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>礼品详情</title></head><body>");
        if (g == null) {
            b.append("<p>礼品不存在</p>");
        } else {
            b.append("<h2>").append(esc(J.s(g, "title"))).append("</h2>")
                    .append("<img style=\"width:100%\" src=\"").append(esc(J.s(g, "image"))).append("\">")
                    .append("<p>￥").append(J.money(J.d(g, "price"))).append("</p>")
                    .append("<p>").append(esc(J.s(g, "introduction"))).append("</p>")
                    .append("<p>").append(esc(J.s(g, "detail"))).append("</p>");
        }
        return b.append("</body></html>").toString().replace("{base}", base);
    }

    /** A game's page (game/ID), the address its androidUrl names, shown in a WebView. */
    static String gamePage(Store st, String id, String base) {
        JsonObject g = st.find("games", "id", id);
        StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>游戏中心</title></head><body>");
        if (g == null) {
            b.append("<p>游戏不存在</p>");
        } else {
            b.append("<h2>").append(esc(J.s(g, "name"))).append("</h2>")
                    .append("<img style=\"width:100%\" src=\"").append(esc(J.s(g, "image"))).append("\">")
                    .append("<p>").append(esc(J.s(g, "info"))).append("</p>");
        }
        return b.append("</body></html>").toString().replace("{base}", base);
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- helpers ----

    private static boolean contains(JsonArray a, int v) {
        for (JsonElement e : a) if (e.getAsInt() == v) return true;
        return false;
    }

    private static JsonObject tag(JsonObject l, boolean selected) {
        return J.obj("labelId", J.i(l, "id"), "lableName", J.s(l, "name"), "selected", selected);
    }

    static JsonObject content(Store st, String id) {
        JsonObject c = id == null ? null : st.find("contents", "id", id);
        if (c == null) throw Refusal.bad("内容不存在");
        return c;
    }

    private static JsonObject user(Store st, String id) {
        JsonObject u = id == null ? null : st.find("users", "id", id);
        if (u == null) throw Refusal.bad("用户不存在");
        return u;
    }

    /** Contents newest first, of one label (0: all). */
    private static List<JsonObject> contents(Store st, int label) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : MallHandlers.newest(st.list("contents"))) if (label == 0 || contains(J.list(c, "labelIds"), label)) out.add(c);
        return out;
    }

    /** Pinned first, then hot, then the most praised. */
    private static List<JsonObject> hotFirst(List<JsonObject> l) {
        List<JsonObject> out = new ArrayList<>(l);
        Collections.sort(out, (a, b) -> {
            int d = J.i(b, "isTop") - J.i(a, "isTop");
            return d != 0 ? d : J.i(b, "isHot") - J.i(a, "isHot");
        });
        return out;
    }

    private static List<JsonObject> kols(Store st, int label) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject u : st.list("users")) {
            if (!J.b(u, "kol")) continue;
            if (label != 0 && !contains(J.list(u, "labelIds"), label)) continue;
            out.add(u);
        }
        return out;
    }

    private static JsonObject follows(Store st, int userId, int other) {
        for (JsonObject f : st.all("follows", "userId", String.valueOf(userId))) if (J.i(f, "followUserId") == other) return f;
        return null;
    }

    /** The user's praise or favourite of the content, or null. */
    private static JsonObject mark(Store st, String kind, JsonObject u, JsonObject c) {
        if (u == null) return null;
        for (JsonObject m : st.all(kind, "contentId", J.s(c, "id"))) if (J.i(m, "userId") == J.i(u, "id")) return m;
        return null;
    }

    private static JsonObject reply(Store st, JsonObject c, JsonObject u) {
        for (JsonObject rep : st.all("replies", "contentId", J.s(c, "id"))) if (J.i(rep, "userId") == J.i(u, "id")) return rep;
        return null;
    }

    /** A reply to one of the caller's rewards, by replyId. */
    private static JsonObject ownReply(Store st, Req r) {
        JsonObject u = r.user();
        JsonObject rep = st.find("replies", "id", r.need("replyId", "应答不存在"));
        JsonObject c = rep == null ? null : st.byId("contents", J.i(rep, "contentId"));
        if (c == null || J.i(c, "userId") != J.i(u, "id")) throw Refusal.bad("应答不存在");
        return rep;
    }

    private static String firstImage(JsonObject c) {
        JsonArray images = J.list(c, "images");
        return images.size() == 0 ? "" : J.s(images.get(0).getAsJsonObject(), "imageUrl");
    }

    private static JsonArray labelNames(Store st, JsonObject c) {
        JsonArray names = new JsonArray();
        for (JsonElement e : J.list(c, "labelIds")) {
            JsonObject l = st.byId("labels", e.getAsInt());
            if (l != null) names.add(J.s(l, "name"));
        }
        return names;
    }

    private static double percent(Store st, JsonObject c) {
        double raised = 0;
        for (JsonObject sp : st.all("wishSupports", "contentId", J.s(c, "id"))) if (J.b(sp, "paid")) raised += J.d(sp, "money");
        double price = J.d(c, "price");
        return price <= 0 ? 0 : Math.min(100, J.money(raised * 100 / price));
    }

    /** The fields every content view shares, as seen by the viewer (may be null). */
    private static JsonObject common(Store st, JsonObject c, JsonObject viewer) {
        JsonObject owner = st.user(J.i(c, "userId"));
        int id = J.i(c, "id");
        int followed = viewer == null ? 0
                : J.i(viewer, "id") == J.i(c, "userId") ? 2
                : follows(st, J.i(viewer, "id"), J.i(c, "userId")) != null ? 1 : 0;
        return J.obj("contentId", id, "serviceId", id, "type", J.i(c, "type"), "contentType", J.i(c, "type"),
                "title", J.s(c, "title"), "content", J.s(c, "content"), "userId", J.i(c, "userId"),
                "userName", J.s(owner, "username"), "userImage", J.s(owner, "img"), "gender", J.i(owner, "gender"),
                "createTime", J.s(c, "createTime"), "price", Math.round(J.d(c, "price")),
                "promotionPrice", Math.round(J.d(c, "promotionPrice")),
                "isHot", J.i(c, "isHot"), "isTop", J.i(c, "isTop"), "isPay", J.i(c, "isPay"),
                "creditScore", J.d(owner, "creditScore"), "image", firstImage(c), "countryId", J.i(c, "countryId"),
                "commentCount", st.all("comments", "contentId", String.valueOf(id)).size(),
                "praiseCount", st.all("praises", "contentId", String.valueOf(id)).size(),
                "collectCount", st.all("favorites", "contentId", String.valueOf(id)).size(),
                "isPraise", mark(st, "praises", viewer, c) != null ? 1 : 0,
                "isCollect", mark(st, "favorites", viewer, c) != null ? 1 : 0,
                "isFollowed", followed, "lable", labelNames(st, c));
    }

    /** ServiceBean: the picture list as addresses. */
    private static JsonObject listView(Store st, JsonObject c, JsonObject viewer) {
        JsonObject o = common(st, c, viewer);
        JsonArray urls = new JsonArray();
        for (JsonElement e : J.list(c, "images")) urls.add(J.s(e.getAsJsonObject(), "imageUrl"));
        o.add("imageList", urls);
        return o;
    }

    /** ServiceIndexBean: pictures with their ratios; type 1 marks a wish, 0 anything else. */
    private static JsonObject indexView(Store st, JsonObject c, JsonObject viewer) {
        JsonObject o = common(st, c, viewer);
        o.add("imageList", J.list(c, "images").deepCopy());
        o.addProperty("type", J.i(c, "type") == 4 ? 1 : 0);
        return o;
    }

    /**
     * ServiceInfoBean and ServiceDetailBean. For a wish, status is what the viewer can do:
     * 1 support it, 4 (owner) apply to finish, 2 (owner) finish it, 3 finished; 0 otherwise.
     */
    private static JsonObject detailView(Store st, JsonObject c, JsonObject viewer) {
        JsonObject o = common(st, c, viewer);
        o.add("serviceImage", J.list(c, "images").deepCopy());
        boolean owner = viewer != null && J.i(viewer, "id") == J.i(c, "userId");
        JsonArray names = labelNames(st, c);
        StringBuilder tags = new StringBuilder(J.s(st.user(J.i(c, "userId")), "username"));
        for (JsonElement n : names) tags.append(" #").append(n.getAsString()).append("#");
        o.addProperty("userAndTag", tags.toString());
        o.addProperty("isOwner", owner ? 1 : 0);
        o.addProperty("isReply", viewer != null && reply(st, c, viewer) != null ? 1 : 0);
        o.addProperty("hasDS", viewer != null && hasProp(st, viewer, 4) ? 1 : 0);
        o.addProperty("hasXLB", viewer != null && hasProp(st, viewer, 5) ? 1 : 0);
        int status = 0;
        if (J.i(c, "type") == 4) {
            JsonObject g = st.byId("gifts", J.i(c, "goodsId"));
            o.addProperty("goodsId", J.i(c, "goodsId"));
            o.addProperty("goodsName", J.s(g, "title"));
            o.addProperty("goodsImage", J.s(g, "image"));
            double pct = percent(st, c);
            o.addProperty("percent", pct);
            JsonArray logs = new JsonArray();
            for (JsonObject sp : st.all("wishSupports", "contentId", J.s(c, "id"))) {
                if (J.b(sp, "paid")) logs.add(J.s(st.user(J.i(sp, "userId")), "username") + " 支持了 ￥" + J.money(J.d(sp, "money")));
            }
            o.add("logs", logs);
            String s = J.s(c, "status");
            if (s.equals("done")) status = 3;
            else if (owner) status = s.equals("applied") || pct >= 100 ? 2 : 4;
            else status = 1;
        }
        o.addProperty("status", status);
        return o;
    }

    private static JsonObject commentView(Store st, JsonObject m) {
        JsonObject u = st.user(J.i(m, "userId"));
        String name = J.s(u, "username");
        JsonObject to = J.i(m, "parentId") != 0 && J.i(m, "replyId") != 0 ? st.user(J.i(m, "replyId")) : null;
        if (to != null) name = name + " 回复 " + J.s(to, "username");
        return J.obj("commentId", J.i(m, "id"), "userId", J.i(m, "userId"), "userName", name, "userImage", J.s(u, "img"),
                "content", J.s(m, "content"), "createTime", J.s(m, "createTime"));
    }

    /** UserBean and the user fields of the people lists. */
    private static JsonObject userView(JsonObject u) {
        return J.obj("id", J.i(u, "id"), "userId", J.i(u, "id"), "userName", J.s(u, "username"), "name", J.s(u, "username"),
                "userImage", J.s(u, "img"), "gender", J.i(u, "gender"), "level", J.i(u, "level"),
                "remark", J.s(u, "remark"), "check", false);
    }

    private static JsonObject kolView(Store st, JsonObject u, JsonObject viewer) {
        JsonObject c = st.find("countries", "countryId", J.s(u, "countryId"));
        return J.obj("kolId", J.i(u, "id"), "kolImage", J.s(u, "img"), "kolName", J.s(u, "username"),
                "kolCountry", J.s(c, "countryName"), "kolRemark", J.s(u, "remark"),
                "isFollowed", viewer != null && follows(st, J.i(viewer, "id"), J.i(u, "id")) != null ? 1 : 0);
    }

    private static JsonObject fanView(Store st, JsonObject u) {
        if (u == null) return null;
        return J.obj("id", J.i(u, "id"), "name", J.s(u, "username"), "image", J.s(u, "img"),
                "articleNum", st.all("contents", "userId", J.s(u, "id")).size(),
                "fansNum", st.all("follows", "followUserId", J.s(u, "id")).size(), "checked", false, "selected", false);
    }

    private static JsonObject giftView(JsonObject g) {
        return J.obj("id", J.i(g, "id"), "title", J.s(g, "title"), "image", J.s(g, "image"),
                "introduction", J.s(g, "introduction"), "price", J.d(g, "price"));
    }

    private static boolean hasProp(Store st, JsonObject u, int type) {
        for (JsonObject p : st.all("props", "userId", J.s(u, "id"))) if (J.i(p, "type") == type && J.i(p, "propStatus") == 0) return true;
        return false;
    }

    private static void useProp(Store st, JsonObject u, int type, String refusal) {
        for (JsonObject p : st.all("props", "userId", J.s(u, "id"))) {
            if (J.i(p, "type") == type && J.i(p, "propStatus") == 0) {
                p.addProperty("propStatus", 1);
                return;
            }
        }
        throw Refusal.bad(refusal);
    }

    private static void addScore(Store st, JsonObject u, String name, int score) {
        u.addProperty("score", J.i(u, "score") + score);
        st.add("scoreLogs", J.obj("userId", J.i(u, "id"), "name", name, "score", Math.abs(score),
                "type", score < 0 ? 2 : 1, "dateTime", J.now()));
    }

    /**
     * OrderSuccessBean for an order paid through Alipay (1) or WeChat (2): the order string for
     * the Alipay stand-in, or the WeChat sign as JSON text. payResult 0: not paid yet.
     */
    private static JsonObject payInfo(JsonObject order, int payType, String subject) {
        JsonObject o = J.obj("orderId", J.i(order, "id"), "payResult", 0);
        long tradeNo = 100000L + J.i(order, "id");
        if (payType == 1) {
            o.addProperty("alipayInfo", "app_id=stand-in&method=alipay.trade.app.pay&charset=utf-8&biz_content="
                    + J.obj("out_trade_no", tradeNo, "total_amount", String.valueOf(J.d(order, "money")), "subject", subject)
                    + "&sign=stand-in");
        } else {
            o.addProperty("wechatPayInfo", J.obj("code", 200, "msg", "成功", "appId", "stand-in", "partnerId", "stand-in",
                    "prepayId", tradeNo, "nonceStr", tradeNo, "timeStamp", System.currentTimeMillis() / 1000,
                    "sign", "stand-in", "packageValue", "Sign=WXPay").toString());
        }
        return o;
    }
}
