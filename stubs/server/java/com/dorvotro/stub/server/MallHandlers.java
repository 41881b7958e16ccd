/*
 * Registers the shop's request handlers on BackendServer; each reads and changes the JSON records
 * in the server's shared Store and answers with JSON built through J. Adding the same spec with
 * the same extra number again adds to the existing cart line. An order can be previewed, then
 * created from cart lines that share one warehouse; creating it lowers spec stock, removes those
 * cart lines and leaves the order in status "1". Paying from the credit line or the balance moves
 * the order to "2", and cancelling from "1" or "2" gives back any credit or balance paid and the
 * stock. A return is limited to each order line's quantity less what is already in refunds that
 * were not refused.
 */
package com.dorvotro.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Part of the backend stand-in (see BackendServer). The shop: the mall home, product search,
 * detail and specs, the cart, orders from the cart, payment from the user's credit line or
 * balance (Alipay answers an order string for its stand-in and the order stays unpaid), the order
 * list and detail, cancel and confirm, returns, and custom boards.
 *
 * Order status: "1" to pay, "2" paid and waiting for delivery, "3" delivered, "4" received,
 * "5" cancelled. Refund status: "0" waiting, "1" refunded, "2" refused.
 */
final class MallHandlers {

    private MallHandlers() {
    }

    static void register(BackendServer s) {
        final Store st = s.store();

        s.on("mall/index", r -> {
            JsonObject home = new JsonObject();
            List<JsonObject> ads = new ArrayList<>();
            for (JsonObject a : st.list("ads")) ads.add(J.pick(a, "id", "img", "sourceid", "sourcetype"));
            home.add("ads", J.arr(ads));
            List<JsonObject> news = new ArrayList<>();
            for (JsonObject n : newest(st.list("news"))) {
                if (news.size() == 5) break;
                news.add(J.pick(n, "id", "title", "date"));
            }
            home.add("news", J.arr(news));
            List<JsonObject> cats = new ArrayList<>();
            for (JsonObject c : st.list("categories")) cats.add(J.pick(c, "id", "name", "icon"));
            home.add("categorys", J.arr(cats));
            home.add("activitys", cards(st.list("activities")));
            home.add("brands", cards(st.list("brands")));
            home.add("factorys", cards(st.list("factories")));
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject p : st.list("products")) if (J.i(p, "hot") == 1) items.add(productView(p));
            home.add("items", J.arr(items));
            return home;
        });

        // SearchProductActivity (page from 0) and the category tab: by name, activity, brand,
        // factory and category; 0 or nothing means any.
        s.on("mine/searchproduct", r -> {
            String name = r.p("name", "");
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject p : st.list("products")) {
                if (!J.contains(p, name, "name")) continue;
                if (!idFilter(r, p, "activityid", "activityId")) continue;
                if (!idFilter(r, p, "brandid", "brandId")) continue;
                if (!idFilter(r, p, "factoryid", "factoryId")) continue;
                if (!idFilter(r, p, "categoryid", "categoryId") || !idFilter(r, p, "categoryId", "categoryId")) continue;
                found.add(productView(p));
            }
            return J.arr(r.page(found, "page", 0, 10));
        });
        s.on("mine/product", r -> productView(product(st, r.p("id"))));
        // The detail pictures as one comma-separated string.
        s.on("mine/productdetail", r -> J.s(product(st, r.p("id")), "detailImages"));
        s.on("mine/buyproduct", r -> buyView(st, product(st, r.p("id"))));

        s.on("mall/addtocart", r -> {
            JsonObject u = r.user();
            JsonObject p = product(st, r.p("itemid"));
            JsonObject spec = spec(p, r.p("specid", ""));
            if (spec == null) throw Refusal.bad("请选择商品规格");
            int num = r.i("num", 0);
            if (num <= 0) throw Refusal.bad("请选择购买的数量");
            String extra = r.p("extranumber", "");
            for (JsonObject c : st.all("carts", "userId", J.s(u, "id"))) {
                if (J.is(c, "specId", J.s(spec, "id")) && J.s(c, "extranumber").equals(extra)) {
                    c.addProperty("num", J.i(c, "num") + num);
                    return String.valueOf(J.i(c, "id"));
                }
            }
            JsonObject c = st.add("carts", J.obj("userId", J.i(u, "id"), "itemId", J.i(p, "id"),
                    "specId", J.s(spec, "id"), "houseId", J.i(spec, "houseId"), "num", num, "extranumber", extra));
            return String.valueOf(J.i(c, "id"));
        });
        s.on("mall/carts", r -> {
            JsonObject u = r.user();
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject c : st.all("carts", "userId", J.s(u, "id"))) out.add(cartView(st, c));
            return J.arr(out);
        });
        s.on("mall/updatecart", r -> {
            JsonObject c = myCart(st, r, r.p("cartid"));
            int num = r.i("num", 0);
            if (num <= 0) throw Refusal.bad("购买数量至少为1");
            c.addProperty("num", num);
            return String.valueOf(num);
        });
        s.on("mall/clearcart", r -> {
            List<JsonObject> carts = myCarts(st, r, r.need("cartids", "请选择要删除的商品"));
            st.list("carts").removeAll(carts);
            return String.valueOf(carts.size());
        });

        s.on("mall/initorder", r -> {
            JsonObject u = r.user();
            List<JsonObject> carts = myCarts(st, r, r.need("cartIds", "请选择要购买的商品"));
            JsonObject house = oneHouse(st, carts);
            JsonObject o = new JsonObject();
            JsonObject addr = MineHandlers.defaultAddress(st, J.i(u, "id"));
            if (addr != null) {
                JsonObject a = J.pick(addr, "id", "name", "phone", "province", "city", "area", "isDefault");
                a.addProperty("address", MineHandlers.fullAddress(st, addr));
                o.add("addressInfo", a);
            }
            if (house != null) o.add("wareInfo", J.pick(house, "id", "name", "contact", "address"));
            List<JsonObject> items = new ArrayList<>();
            double sum = 0, off = 0;
            int count = 0;
            for (JsonObject c : carts) {
                JsonObject p = st.byId("products", J.i(c, "itemId"));
                JsonObject spec = spec(p, J.s(c, "specId"));
                int num = J.i(c, "num");
                double price = J.d(spec, "price");
                items.add(J.obj("id", J.i(c, "id"), "name", J.s(p, "name"), "img", J.s(p, "img"),
                        "specInfo", specText(spec, c), "price", J.money(price), "num", num,
                        "presell", num > J.i(spec, "stock") ? 1 : 0));
                sum += price * num;
                off += J.d(p, "discount") * num;
                count += num;
            }
            o.add("items", J.arr(items));
            double discount = J.money(sum - off);
            o.addProperty("activityPrice", J.money(off));
            o.addProperty("totalnum", count);
            o.addProperty("istax", 0);
            o.addProperty("discount", discount);
            o.addProperty("totalprice", withTax(st, discount));
            return o;
        });

        s.on("mall/createorder", r -> {
            JsonObject u = r.user();
            List<JsonObject> carts = myCarts(st, r, r.need("cartIds", "请选择要购买的商品"));
            JsonObject house = oneHouse(st, carts);
            boolean selfPickup = r.i("deliveryType", 0) == 1;
            boolean tax = r.i("istax", 0) == 1;
            JsonObject order = new JsonObject();
            if (selfPickup) {
                order.addProperty("userName", J.s(u, "username"));
                order.addProperty("phone", J.s(u, "phone"));
                order.addProperty("userAddress", house == null ? "" : J.s(house, "name") + " " + J.s(house, "address"));
            } else {
                JsonObject addr = st.byId("addresses", r.i("addressId", 0));
                if (addr == null || J.i(addr, "userId") != J.i(u, "id")) throw Refusal.bad("请添加收货地址");
                order.addProperty("userName", J.s(addr, "name"));
                order.addProperty("phone", J.s(addr, "phone"));
                order.addProperty("userAddress", MineHandlers.fullAddress(st, addr));
            }
            JsonArray lines = new JsonArray();
            double sum = 0, off = 0;
            int count = 0;
            int lineId = nextLineId(st);
            for (JsonObject c : carts) {
                JsonObject p = st.byId("products", J.i(c, "itemId"));
                JsonObject spec = spec(p, J.s(c, "specId"));
                int num = J.i(c, "num");
                double price = J.d(spec, "price");
                lines.add(J.obj("id", lineId++, "itemId", J.i(p, "id"), "specId", J.s(spec, "id"),
                        "name", J.s(p, "name"), "picture", J.s(p, "img"), "specinfo", specText(spec, c),
                        "wareHouseName", house == null ? "" : J.s(house, "name"), "extranumber", J.s(c, "extranumber"),
                        "num", num, "singlePrice", J.money(price), "price", J.money(price), "totalPrice", J.money(price * num)));
                sum += price * num;
                off += J.d(p, "discount") * num;
                count += num;
                spec.addProperty("stock", Math.max(0, J.i(spec, "stock") - num));
            }
            double goods = J.money(sum - off);
            int id = st.nextId("orders");
            order.addProperty("id", id);
            order.addProperty("code", "DD" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%04d", id));
            order.addProperty("userId", J.i(u, "id"));
            order.addProperty("status", "1");
            order.addProperty("datetime", J.now());
            order.add("billResponses", lines);
            order.addProperty("totalDiscount", J.money(off));
            order.addProperty("orderMoney", tax ? withTax(st, goods) : goods);
            order.addProperty("amount", count);
            order.addProperty("distribution", selfPickup ? "1" : "0");
            order.addProperty("deliveryTime", r.p("receivedate", "").trim());
            order.addProperty("isBill", tax ? 1 : 0);
            order.addProperty("remark", r.p("remark", ""));
            order.addProperty("houseId", house == null ? 0 : J.i(house, "id"));
            order.addProperty("carName", "");
            order.addProperty("carPhone", "");
            order.addProperty("paytype", 0);
            st.add("orders", order);
            st.list("carts").removeAll(carts);
            return J.s(order, "code");
        });

        s.on("mall/paytype", r -> {
            JsonObject u = r.user();
            JsonObject o = unpaidOrder(st, r);
            double limit = AccountHandlers.availableCredit(u);
            return J.obj("price", J.d(o, "orderMoney"), "whitepay", J.d(u, "credit") > 0 ? 1 : 0, "limit", limit,
                    "cashpay", 1, "alipay", 1);
        });
        // paytype 1: from the credit line, 2: from the balance, 3: Alipay (the order stays unpaid
        // until Alipay reports it paid, which its stand-in never does).
        s.on("mall/pay", r -> {
            JsonObject u = r.user();
            JsonObject o = unpaidOrder(st, r);
            double price = J.d(o, "orderMoney");
            int paytype = r.i("paytype", 0);
            if (paytype == 1) {
                if (J.d(u, "credit") <= 0) throw Refusal.bad("您没有开通白条支付");
                if (AccountHandlers.availableCredit(u) < price) throw Refusal.bad("可用额度不足");
                u.addProperty("creditUsed", J.money(J.d(u, "creditUsed") + price));
            } else if (paytype == 2) {
                if (J.d(u, "balance") < price) throw Refusal.bad("余额不足");
                u.addProperty("balance", J.money(J.d(u, "balance") - price));
            } else if (paytype != 3) {
                throw Refusal.bad("请选择支付方式");
            }
            o.addProperty("paytype", paytype);
            if (paytype != 3) {
                o.addProperty("status", "2");
                o.addProperty("payTime", J.now());
            }
            return J.s(o, "code");
        });
        s.on("mall/alipayinfo", r -> {
            r.user();
            JsonObject o = unpaidOrder(st, r);
            // The order string has a fixed app_id and sign and no sign_type, timestamp or version.
            // A real Alipay app payment string is signed with the merchant's key and names those
            // fields.
            return "app_id=stand-in&method=alipay.trade.app.pay&charset=utf-8&biz_content="
                    + J.obj("out_trade_no", J.s(o, "code"), "total_amount", String.valueOf(J.d(o, "orderMoney")),
                    "subject", "订单" + J.s(o, "code")) + "&sign=stand-in";
        });

        // OrderListActivity: status 0 is every order; page from 0.
        s.on("mine/order/list", r -> {
            JsonObject u = r.user();
            String status = r.p("status", "0");
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject o : newest(st.all("orders", "userId", J.s(u, "id")))) {
                if (status.equals("0") || J.is(o, "status", status)) mine.add(orderView(o));
            }
            return J.arr(r.page(mine, "page", 0, 10));
        });
        s.on("mine/order/detail", r -> orderView(myOrder(st, r)));
        s.on("mine/cancleorder", r -> {
            JsonObject u = r.user();
            JsonObject o = myOrder(st, r);
            String status = J.s(o, "status");
            if (!status.equals("1") && !status.equals("2")) throw Refusal.bad("该订单无法取消");
            if (status.equals("2")) {
                double money = J.d(o, "orderMoney");
                if (J.i(o, "paytype") == 1) u.addProperty("creditUsed", J.money(Math.max(0, J.d(u, "creditUsed") - money)));
                else if (J.i(o, "paytype") == 2) u.addProperty("balance", J.money(J.d(u, "balance") + money));
            }
            for (JsonElement e : J.list(o, "billResponses")) {
                JsonObject line = e.getAsJsonObject();
                JsonObject p = st.byId("products", J.i(line, "itemId"));
                JsonObject spec = p == null ? null : spec(p, J.s(line, "specId"));
                if (spec != null) spec.addProperty("stock", J.i(spec, "stock") + J.i(line, "num"));
            }
            o.addProperty("status", "5");
            return "订单已取消";
        });
        s.on("mine/confrimorder", r -> {
            JsonObject o = myOrder(st, r);
            if (!J.is(o, "status", "3")) throw Refusal.bad("该订单还未发货");
            o.addProperty("status", "4");
            o.addProperty("receiveTime", J.now());
            return "已确认收货";
        });

        s.on("mine/backreason", r -> {
            JsonElement reasons = st.single("backReasons");
            return reasons == null ? new JsonArray() : reasons;
        });
        // What the user can still return: the lines of delivered and received orders, less what
        // is already in a refund that is not refused.
        s.on("mine/backbilllist", r -> {
            JsonObject u = r.user();
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject o : newest(st.all("orders", "userId", J.s(u, "id")))) {
                if (!J.is(o, "status", "3") && !J.is(o, "status", "4")) continue;
                for (JsonElement e : J.list(o, "billResponses")) {
                    JsonObject line = e.getAsJsonObject();
                    int left = J.i(line, "num") - returned(st, J.i(line, "id"));
                    if (left <= 0) continue;
                    out.add(J.obj("id", J.i(line, "id"), "code", J.s(o, "code"), "name", J.s(line, "name"),
                            "img", J.s(line, "picture"), "singlePrice", J.d(line, "singlePrice"), "number", left,
                            "totalMoney", Math.round(J.d(line, "singlePrice") * left),
                            "wareHouseName", J.s(line, "wareHouseName"), "measurementName", J.s(line, "specinfo"),
                            "thicknessName", J.s(line, "extranumber"), "selected", false));
                }
            }
            return J.arr(r.page(out, "page", 0, 20));
        });
        // RefundProductListActivity reads the new refund's code from msg.
        s.on("mine/back", r -> {
            JsonObject u = r.user();
            String reason = r.need("reason", "请选择您退货的原因");
            JsonElement back;
            try {
                back = JsonParser.parseString(r.need("back", "请选择要退货的商品"));
            } catch (RuntimeException e) {
                throw Refusal.bad("请选择要退货的商品");
            }
            if (!back.isJsonArray() || back.getAsJsonArray().size() == 0) throw Refusal.bad("请选择要退货的商品");
            JsonArray lines = new JsonArray();
            for (JsonElement e : back.getAsJsonArray()) {
                JsonObject want = e.getAsJsonObject();
                int lineId = J.i(want, "specId");
                int num = J.i(want, "num");
                JsonObject line = null;
                for (JsonObject o : st.all("orders", "userId", J.s(u, "id"))) {
                    if (!J.is(o, "status", "3") && !J.is(o, "status", "4")) continue;
                    for (JsonElement l : J.list(o, "billResponses")) {
                        if (J.i(l.getAsJsonObject(), "id") == lineId) line = l.getAsJsonObject();
                    }
                }
                if (line == null) throw Refusal.bad("退货商品不存在");
                if (num <= 0 || num > J.i(line, "num") - returned(st, lineId)) throw Refusal.bad("退货数量超出可退数量");
                lines.add(J.obj("lineId", lineId, "name", J.s(line, "name"), "picture", J.s(line, "picture"),
                        "specinfo", J.s(line, "specinfo"), "num", num, "price", J.d(line, "singlePrice"),
                        "totalPrice", J.money(J.d(line, "singlePrice") * num)));
            }
            int id = st.nextId("refunds");
            String code = "TH" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%04d", id);
            st.add("refunds", J.obj("id", id, "code", code, "userId", J.i(u, "id"), "status", "0", "reason", reason,
                    "createTime", J.now(), "billResponses", lines));
            return new Reply(code, code);
        });
        // RefundListActivity: status 3 is every refund; page from 0.
        s.on("mine/backbill", r -> {
            JsonObject u = r.user();
            String status = r.p("status", "3");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject b : newest(st.all("refunds", "userId", J.s(u, "id")))) {
                if (status.equals("3") || J.is(b, "status", status)) out.add(J.copy(b));
            }
            return J.arr(r.page(out, "page", 0, 10));
        });
        // Cancels a refund that is still waiting.
        s.on("mine/clearbuyproduct", r -> {
            JsonObject u = r.user();
            JsonObject b = st.find("refunds", "code", r.need("code", "退货单不存在"));
            if (b == null || J.i(b, "userId") != J.i(u, "id")) throw Refusal.bad("退货单不存在");
            if (!J.is(b, "status", "0")) throw Refusal.bad("该退货单无法取消");
            st.list("refunds").remove(b);
            return "已取消退货";
        });

        // CustomFragment: the user's company details and the options of each custom board field.
        s.on("mall/selectitems", r -> {
            JsonObject u = r.user();
            JsonObject o = J.copy(st.object("customOptions"));
            o.add("user", J.obj("companyName", J.s(u, "companyName"), "companyAddress", J.s(u, "address"),
                    "name", J.s(u, "contractName").isEmpty() ? J.s(u, "username") : J.s(u, "contractName"),
                    "phone", J.s(u, "contractPhone").isEmpty() ? J.s(u, "phone") : J.s(u, "contractPhone")));
            return o;
        });
        s.on("mall/custom", r -> {
            JsonObject u = r.user();
            JsonElement c;
            try {
                c = JsonParser.parseString(r.need("customization", "请将定制信息填写完整"));
            } catch (RuntimeException e) {
                throw Refusal.bad("请将定制信息填写完整");
            }
            if (!c.isJsonObject()) throw Refusal.bad("请将定制信息填写完整");
            JsonObject rec = c.getAsJsonObject().deepCopy();
            if (J.s(rec, "board").isEmpty()) throw Refusal.bad("请选择板材类型");
            if (J.s(rec, "mobile").isEmpty()) throw Refusal.bad("请输入联系方式");
            rec.addProperty("userId", J.i(u, "id"));
            rec.addProperty("status", 1);
            rec.addProperty("createTime", J.now());
            st.add("customs", rec);
            return String.valueOf(J.i(rec, "id"));
        });
        s.on("mine/special/list", r -> {
            JsonObject u = r.user();
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject c : newest(st.all("customs", "userId", J.s(u, "id")))) out.add(J.copy(c));
            return J.arr(out);
        });
    }

    /** Newest first: by the record's time ("yyyy-MM-dd HH:mm:ss" text), then by highest id. */
    static List<JsonObject> newest(List<JsonObject> l) {
        List<JsonObject> out = new ArrayList<>(l);
        Collections.sort(out, (a, b) -> {
            int d = time(b).compareTo(time(a));
            return d != 0 ? d : J.i(b, "id") - J.i(a, "id");
        });
        return out;
    }

    private static String time(JsonObject o) {
        for (String k : new String[]{"createTime", "datetime", "dateTime", "date", "time"}) {
            if (!J.s(o, k).isEmpty()) return J.s(o, k);
        }
        return "";
    }

    private static JsonArray cards(List<JsonObject> l) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : l) out.add(J.pick(c, "id", "name", "img", "brief"));
        return J.arr(out);
    }

    private static boolean idFilter(Req r, JsonObject p, String param, String field) {
        int want = r.i(param, 0);
        return want <= 0 || J.i(p, field) == want;
    }

    static JsonObject product(Store st, String id) {
        JsonObject p = id == null ? null : st.find("products", "id", id);
        if (p == null) throw Refusal.bad("商品不存在");
        return p;
    }

    static JsonObject spec(JsonObject p, String specId) {
        for (JsonElement e : J.list(p, "specs")) if (J.is(e.getAsJsonObject(), "id", specId)) return e.getAsJsonObject();
        return null;
    }

    private static String specText(JsonObject spec, JsonObject cart) {
        String t = J.s(spec, "specinfo");
        String extra = J.s(cart, "extranumber");
        return extra.isEmpty() ? t : t + " " + extra;
    }

    /** A product as the list, home and detail screens read it. */
    static JsonObject productView(JsonObject p) {
        double min = Double.MAX_VALUE;
        int stock = 0;
        for (JsonElement e : J.list(p, "specs")) {
            min = Math.min(min, J.d(e.getAsJsonObject(), "price"));
            stock += J.i(e.getAsJsonObject(), "stock");
        }
        JsonObject o = J.pick(p, "id", "name", "img", "imgs", "activeName", "phone", "unit", "categoryId");
        o.addProperty("picture", J.s(p, "img"));
        o.addProperty("price", J.money(min == Double.MAX_VALUE ? J.d(p, "price") : min));
        o.addProperty("num", stock);
        return o;
    }

    private static JsonObject buyView(Store st, JsonObject p) {
        double min = Double.MAX_VALUE, max = 0;
        Set<Integer> houses = new LinkedHashSet<>();
        List<JsonObject> specs = new ArrayList<>();
        for (JsonElement e : J.list(p, "specs")) {
            JsonObject sp = e.getAsJsonObject();
            min = Math.min(min, J.d(sp, "price"));
            max = Math.max(max, J.d(sp, "price"));
            houses.add(J.i(sp, "houseId"));
            JsonObject v = J.pick(sp, "houseId", "specinfo", "length", "stock");
            v.addProperty("id", J.s(sp, "id"));
            v.addProperty("price", J.money(J.d(sp, "price")));
            v.addProperty("checked", false);
            specs.add(v);
        }
        if (min == Double.MAX_VALUE) min = max = J.d(p, "price");
        List<JsonObject> warehouses = new ArrayList<>();
        for (int h : houses) {
            JsonObject w = st.byId("warehouses", h);
            if (w != null) warehouses.add(J.pick(w, "id", "name", "contact", "address"));
        }
        JsonObject first = warehouses.isEmpty() ? null : warehouses.get(0);
        String range = min == max ? String.format("%.2f", min) : String.format("%.2f-%.2f", min, max);
        JsonObject o = J.obj("id", J.i(p, "id"), "name", J.s(p, "name"), "img", J.s(p, "img"), "priceRange", range,
                "houseId", first == null ? 0 : J.i(first, "id"), "houseName", first == null ? "" : J.s(first, "name"));
        o.add("buySpecinfos", J.arr(specs));
        o.add("attrs", J.list(p, "attrs").deepCopy());
        o.add("warehouse", J.arr(warehouses));
        return o;
    }

    private static JsonObject cartView(Store st, JsonObject c) {
        JsonObject p = st.byId("products", J.i(c, "itemId"));
        JsonObject spec = p == null ? null : spec(p, J.s(c, "specId"));
        return J.obj("id", J.i(c, "id"), "itemId", J.i(c, "itemId"), "houseId", J.i(c, "houseId"),
                "name", J.s(p, "name"), "img", J.s(p, "img"), "price", J.money(J.d(spec, "price")),
                "unit", J.s(p, "unit"), "specInfo", spec == null ? "" : specText(spec, c), "num", J.i(c, "num"),
                "selected", false);
    }

    private static JsonObject myCart(Store st, Req r, String id) {
        JsonObject u = r.user();
        JsonObject c = id == null ? null : st.find("carts", "id", id);
        if (c == null || J.i(c, "userId") != J.i(u, "id")) throw Refusal.bad("购物车商品不存在");
        return c;
    }

    /** The user's cart items named by a comma-separated id list, each checked. */
    private static List<JsonObject> myCarts(Store st, Req r, String ids) {
        List<JsonObject> out = new ArrayList<>();
        for (String id : ids.split(",")) {
            if (id.trim().isEmpty()) continue;
            JsonObject c = myCart(st, r, id.trim());
            JsonObject p = st.byId("products", J.i(c, "itemId"));
            if (p == null || spec(p, J.s(c, "specId")) == null) throw Refusal.bad("商品已下架");
            if (!out.contains(c)) out.add(c);
        }
        if (out.isEmpty()) throw Refusal.bad("请选择要购买的商品");
        return out;
    }

    private static JsonObject oneHouse(Store st, List<JsonObject> carts) {
        int house = J.i(carts.get(0), "houseId");
        for (JsonObject c : carts) if (J.i(c, "houseId") != house) throw Refusal.bad("不同仓库的商品需要分开下单！");
        return st.byId("warehouses", house);
    }

    private static double withTax(Store st, double amount) {
        JsonElement rate = st.single("taxRate");
        return J.money(amount * (1 + (rate == null ? 0 : rate.getAsDouble())));
    }

    private static int nextLineId(Store st) {
        int max = 0;
        for (JsonObject o : st.list("orders")) {
            for (JsonElement e : J.list(o, "billResponses")) max = Math.max(max, J.i(e.getAsJsonObject(), "id"));
        }
        return max + 1;
    }

    /** How many of an order line are in refunds that are not refused. */
    private static int returned(Store st, int lineId) {
        int n = 0;
        for (JsonObject b : st.list("refunds")) {
            if (J.is(b, "status", "2")) continue;
            for (JsonElement e : J.list(b, "billResponses")) {
                if (J.i(e.getAsJsonObject(), "lineId") == lineId) n += J.i(e.getAsJsonObject(), "num");
            }
        }
        return n;
    }

    /** The user's order named by "id" or "orderId" (its code, or its number). */
    private static JsonObject myOrder(Store st, Req r) {
        JsonObject u = r.user();
        String key = r.p("id", r.p("orderId", ""));
        JsonObject o = st.find("orders", "code", key);
        if (o == null) o = st.find("orders", "id", key);
        if (o == null || J.i(o, "userId") != J.i(u, "id")) throw Refusal.bad("订单不存在");
        return o;
    }

    private static JsonObject unpaidOrder(Store st, Req r) {
        JsonObject o = myOrder(st, r);
        if (!J.is(o, "status", "1")) throw Refusal.bad("该订单已支付或已取消");
        return o;
    }

    private static JsonObject orderView(JsonObject o) {
        return J.copy(o);
    }
}
