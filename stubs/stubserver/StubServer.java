// Stand-in for the app's backend: an in-memory HTTP server under /meav/, seeded from seed.json, that works out every answer from its state.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class StubServer {

    public static final int PORT = 18765;
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final long DAY = 24L * 3600 * 1000;

    /** The state: the seed plus what the app did. Tests may read or change it inside synchronized (server). */
    public final JsonObject data;
    private final String base;
    private final HttpServer http;
    private final Map<String, Function<Req, Object>> routes = new HashMap<>();
    private final Map<String, String> sms = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Random random = new Random();
    private long seq = 50000;
    private String lastPayment;

    static class Req {
        final Map<String, String> p = new HashMap<>();
        byte[] file;

        String get(String k) {
            String v = p.get(k);
            return v == null ? "" : v;
        }

        int num(String k, int def) {
            return get(k).isEmpty() ? def : Integer.parseInt(get(k));
        }
    }

    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
    }

    private StubServer(int port) throws IOException {
        base = "http://127.0.0.1:" + port + "/meav/";
        data = JsonParser.parseString(new String(read(StubServer.class.getResourceAsStream("seed.json")),
                StandardCharsets.UTF_8).replace("{base}", base)).getAsJsonObject();
        routes();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/meav/", this::handle);
        http.start();
        log("serving " + base);
    }

    public void stop() {
        http.stop(0);
    }

    /** The last SMS code sent to this phone (login or bill-point VIP), or null. */
    public synchronized String smsCode(String phone) {
        return sms.get(phone);
    }

    /** The id of the last WeChat or Alipay payment asked for (order, recharge or VIP). */
    public synchronized String lastPaymentId() {
        return lastPayment;
    }

    /** Marks a WeChat or Alipay payment paid, which delivers what it bought. */
    public synchronized void markPaid(String paymentId) {
        JsonObject pay = find("payments", "id", paymentId);
        if (pay == null || pay.get("paid").getAsBoolean()) {
            return;
        }
        pay.addProperty("paid", true);
        JsonObject u = find("users", "userId", str(pay, "userId")), prod = find("productions", "resource", str(pay, "resource"));
        String kind = str(pay, "kind");
        if ("render".equals(kind)) {
            if (prod != null) {
                makeOrder(prod, num(pay, "amount"), paymentId, str(pay, "videoName"));
            }
            if ("1".equals(str(pay, "openVip"))) {
                grantVip(u, offer());
            }
        } else if ("vip".equals(kind)) {
            grantVip(u, find("vips", "id", str(pay, "vipId")));
        } else {
            credit(u, find("items", "id", str(pay, "itemId")));
        }
        log("payment " + paymentId + " paid");
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/meav/".length());
        byte[] body = read(ex.getRequestBody());
        String[] type = {"application/json;charset=utf-8"};
        byte[] out = null;
        try {
            synchronized (this) {
                log(ex.getRequestMethod() + " " + path + (ex.getRequestURI().getRawQuery() == null ? "" : "?" + ex.getRequestURI().getRawQuery()));
                if (path.startsWith("media/") || path.startsWith("web/")) {
                    out = media(path, type);
                } else if (routes.containsKey(path)) {
                    Object res = routes.get(path).apply(parse(ex, body));
                    out = (res instanceof String ? (String) res : GSON.toJson((JsonElement) res)).getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ex.getResponseHeaders().set("Content-Type", type[0]);
        if (out == null) {
            ex.sendResponseHeaders(404, -1);
        } else {
            ex.sendResponseHeaders(200, out.length);
            OutputStream os = ex.getResponseBody();
            os.write(out);
            os.close();
        }
        ex.close();
    }

    private static Req parse(HttpExchange ex, byte[] body) {
        Req r = new Req();
        form(r.p, ex.getRequestURI().getRawQuery());
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/")) {
            multipart(r, body, ("--" + type.substring(type.indexOf("boundary=") + 9)).getBytes(StandardCharsets.UTF_8));
        } else if (type.contains("json")) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject().entrySet()) {
                r.p.put(e.getKey(), text(e.getValue()));
            }
        } else {
            form(r.p, new String(body, StandardCharsets.UTF_8));
        }
        return r;
    }

    /** Query or form pairs; a later non-empty value wins (redoUrl sends "userId=" bare in the query and the id in the body). */
    private static void form(Map<String, String> p, String q) {
        if (q == null || q.isEmpty()) {
            return;
        }
        for (String kv : q.split("&")) {
            int i = kv.indexOf('=');
            String k = dec(i < 0 ? kv : kv.substring(0, i)), v = i < 0 ? "" : dec(kv.substring(i + 1));
            if (!v.isEmpty() || !p.containsKey(k)) {
                p.put(k, v);
            }
        }
    }

    private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");

    private static void multipart(Req r, byte[] body, byte[] delim) {
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length, next = indexOf(body, delim, start);
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.UTF_8), start);
            if (next < 0 || headEnd < 0 || headEnd > next) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] value = Arrays.copyOfRange(body, headEnd + 4, next - 2);
            Matcher m = PART_NAME.matcher(head);
            if (head.contains("filename=")) {
                r.file = value;
            } else if (m.find()) {
                r.p.put(m.group(1), new String(value, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) {
                if (a[i + j] != b[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---- endpoints, by the AppConstants path ----

    private void on(Function<Req, Object> h, String... paths) {
        for (String p : paths) {
            routes.put(p, h);
        }
    }

    private void routes() {
        // config and start-up
        on(r -> {
            JsonObject o = res("0000", "成功");
            o.add("body", data.get("config"));
            return o;
        }, "v13/common/config");
        on(r -> {
            JsonArray list = new JsonArray();
            for (JsonObject p : rows("popActivities", x -> true)) {
                list.add(obj("type", p.get("type"), "content", text(p.get("content"))));
            }
            return ok(obj("popActivityList", list));
        }, "v13/activity/getpopactivity");
        on(r -> user(r) == null ? res("010003", "用户不存在") : ok(account(user(r))), "v13/uhome/userDetail");
        on(r -> {
            boolean all = !"0".equals(r.get("queryAll"));
            return ok(array(rows("vips", v -> all || "0".equals(str(v, "isBillPointVip")))));
        }, "v14/vip/getvips");
        on(r -> {
            JsonObject u = user(r);
            return ok(u != null && !bool(u, "led") && u.getAsJsonArray("favorites").size() > 0);
        }, "v14/uhome/isleadtolikeapp");

        // browsing
        on(r -> {
            JsonElement c = data.getAsJsonObject("categories").get(r.get("scene"));
            return ok(obj("categoryDtos", c == null ? new JsonArray() : c));
        }, "v13/template/getcategorys");
        on(r -> ok(page(templates(inCategory(r.get("categoryId")), "0"), r, "templateDTOs", false)),
                "v13/template/gettemplatesbypage");
        on(r -> ok(page(templates(inCategory(r.get("categoryId")), r.get("sortType")), r, "templateDTOs", false)),
                "v15/template/getcatetemplateswithSort");
        on(r -> ok(page(templates(t -> has(t.getAsJsonArray("tagIds"), r.get("tagId")), r.get("sortType")), r, "templateDTOs", false)),
                "v15/videotag/gettagtemplateswithsort");
        on(r -> ok(data.get("tags")), "v15/videotag/gettags");
        on(r -> {
            String q = r.get("content");
            return ok(obj("templateList", array(templates(t -> !q.isEmpty() && (str(t, "title") + tags(t) + str(t, "description")).contains(q), "0"))));
        }, "v15/solr/search");
        on(r -> {
            String c = r.get("paramCategory");
            JsonArray items = new JsonArray();
            JsonArray ids = data.getAsJsonObject("banners").getAsJsonArray(c);
            for (int i = 0; ids != null && i < ids.size(); i++) {
                JsonObject t = template(ids.get(i).getAsString());
                items.add(obj("id", str(t, "id"), "title", str(t, "title"), "cover", base + "media/banner/" + c + "_" + str(t, "id") + ".png",
                        "description", str(t, "description"), "tags", tags(t), "resolution", str(t.getAsJsonObject("metadata"), "resolution"),
                        "is_vip_template", t.get("is_vip_template")));
            }
            return ok(array(Collections.singletonList(obj("paramCategory", c, "paramName", r.get("paramName"), "paramValue", GSON.toJson(items)))));
        }, "v13/sysconfig/getbanner");
        on(r -> {
            Set<String> made = new HashSet<>();
            for (JsonObject o : orders(r, x -> true)) {
                made.add(str(o, "template_id"));
            }
            List<JsonObject> list = templates(t -> !made.contains(str(t, "id")), "1");
            return ok(obj("templateDTOs", array(list.subList(0, Math.min(6, list.size())))));
        }, "v14/template/recommend");
        on(r -> template(r.get("id")) == null ? res("050001", "模板不存在") : ok(templateDto(template(r.get("id")), true)),
                "v15/template/gettemplatedetail");

        // account
        on(r -> {
            String phone = r.get("phone");
            if (!phone.matches("1\\d{10}")) {
                return res("010001", "手机号格式不正确");
            }
            sendSms(phone);
            return ok(null);
        }, "v13/uhome/getvalidatecode");
        on(r -> {
            String phone = r.get("phone");
            if (r.get("validateCode").isEmpty() || !r.get("validateCode").equals(sms.get(phone))) {
                return res("010002", "验证码错误");
            }
            sms.remove(phone);
            JsonObject u = find("users", "phone", phone);
            if (u == null) {
                u = obj("userId", next(), "phone", phone, "nickName", "用户" + phone.substring(7), "type", "4", "userTypeName", "phone",
                        "moneyAmount", 0, "province", "", "operator", "", "vipType", "0", "favorites", new JsonArray());
                arr("users").add(u);
            }
            JsonObject result = account(u);
            result.add("userInfo", userInfo(u));
            return ok(result);
        }, "v13/uhome/login");
        on(r -> ok(null), "v13/uhome/logout");
        on(r -> user(r) == null ? res("010003", "用户不存在") : ok(userInfo(user(r))), "v13/uhome/userinfo");
        on(r -> {
            if (r.get("msg").trim().isEmpty()) {
                return obj("baseResult", res("020001", "反馈内容不能为空"));
            }
            arr("feedback").add(obj("userId", r.get("userId"), "contact", r.get("contact"), "msg", r.get("msg"), "create_time", now()));
            return obj("baseResult", res("0000", "成功"));
        }, "v13/common/feedback");
        on(r -> ok("" + rows("messages", m -> mine(r, m) && "0".equals(str(m, "read_status"))).size()), "v13/uhome/newmsgcount");
        on(r -> {
            List<JsonObject> list = rows("messages", m -> mine(r, m));
            Collections.reverse(list);
            return ok(page(list, r, "msgList", true));
        }, "v13/uhome/usermsg");
        on(r -> {
            for (JsonObject m : rows("messages", m -> mine(r, m) && ids(r, "msgId").contains(str(m, "id")))) {
                m.addProperty("read_status", "1");
            }
            return ok(null);
        }, "v13/uhome/setmsgread");
        on(r -> {
            arr("messages").asList().removeIf(e -> mine(r, e.getAsJsonObject()) && ids(r, "msgId").contains(str(e.getAsJsonObject(), "id")));
            return ok(null);
        }, "v13/uhome/deletemsg");

        // favourites
        on(r -> {
            JsonObject u = user(r);
            if (u == null || template(r.get("templateId")) == null) {
                return res("050001", "收藏失败");
            }
            if (!has(u.getAsJsonArray("favorites"), r.get("templateId"))) {
                u.getAsJsonArray("favorites").add(r.get("templateId"));
            }
            boolean lead = !bool(u, "led");
            u.addProperty("led", true);
            return ok(obj("leadToLikeApp", lead));
        }, "v16/favorite/add");
        on(r -> {
            JsonObject u = user(r);
            if (u != null) {
                u.getAsJsonArray("favorites").asList().removeIf(e -> ids(r, "templateIds").contains(e.getAsString()));
            }
            return ok(null);
        }, "v15/favorite/delete");
        on(r -> {
            JsonObject u = user(r);
            List<JsonObject> list = new ArrayList<>();
            for (int i = 0; u != null && i < u.getAsJsonArray("favorites").size(); i++) {
                list.add(templateDto(template(u.getAsJsonArray("favorites").get(i).getAsString()), false));
            }
            return ok(page(list, r, "templateDTOs", false));
        }, "v15/favorite/get");
        on(r -> ok(user(r) != null && has(user(r).getAsJsonArray("favorites"), r.get("templateId"))), "v15/favorite/isCollected");

        // making and orders
        on(r -> {
            for (JsonElement t : JsonParser.parseString(r.get("texts").isEmpty() ? "[]" : r.get("texts")).getAsJsonArray()) {
                for (JsonElement w : data.getAsJsonArray("sensitiveWords")) {
                    if (t.getAsString().contains(w.getAsString())) {
                        JsonObject o = res("080015", "内容包含敏感词");
                        o.add("result", obj("sensitiveWord", w.getAsString()));
                        return o;
                    }
                }
            }
            return ok(null);
        }, "v14/production/txtkamyellow");
        on(r -> {
            JsonObject u = user(r), t = template(r.get("templateId"));
            if (u == null) {
                return res("010003", "用户不存在");
            }
            if (t == null || r.file == null) {
                return res("050001", "模板不存在");
            }
            long[] p = prices(u, t);
            JsonObject prod = production(r, u, t, null, p[2], p[5]);
            return ok(obj("resource_url", str(prod, "resource"), "originPrice", "" + p[0], "vipDiscount", "" + p[1], "price", "" + p[2],
                    "priceAfterVip", "" + p[3], "totalPrice", "" + p[4], "totalPriceAfterVip", "" + p[5]));
        }, "v15/production/submit");
        on(r -> {
            JsonObject u = user(r), o = order(r, "0");
            if (u == null || o == null || r.file == null || bool(o, "confirmed")) {
                return res("050004", o == null ? "作品不存在" : "作品已确认，不能再修改");
            }
            long retry = num(o, "retryTimeLeft");
            long price = retry > 0 || vip(u) ? 0 : prices(u, template(str(o, "template_id")))[2];
            if (price == 0 && retry > 0) {
                o.addProperty("retryTimeLeft", "" + (retry - 1));
            }
            JsonObject prod = production(r, u, template(str(o, "template_id")), str(o, "id"), price, price);
            return ok(obj("resource_url", str(prod, "resource"), "price", "" + price));
        }, "v14/production/redo");
        on(r -> {
            JsonObject o = order(r, "0");
            if (o == null || !(str(o, "id") + "01").equals(r.get("renderDetailId")) || bool(o, "confirmed")) {
                return res("050004", "确认失败");
            }
            o.addProperty("confirmed", true);
            return ok(null);
        }, "v14/production/confirm");
        // The renderer's stand-in: an order this list has shown as rendering ("1") is finished at its next query.
        on(r -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject o : orders(r, o -> !"0".equals(str(o, "render_status")))) {
                if ("1".equals(str(o, "render_status")) && bool(o, "seen")) {
                    finish(o);
                } else {
                    o.addProperty("seen", true);
                    list.add(orderDto(o));
                }
            }
            Collections.reverse(list);
            return ok(page(list, r, "userVideoDTOList", true));
        }, "v13/uhome/renderingvideolist");
        on(r -> {
            arr("orders").asList().removeIf(e -> mine(r, e.getAsJsonObject()) && !"0".equals(str(e.getAsJsonObject(), "render_status"))
                    && (ids(r, "orderId").contains(str(e.getAsJsonObject(), "id")) || ids(r, "orderIds").contains(str(e.getAsJsonObject(), "id"))));
            return ok(null);
        }, "v14/production/delrender");
        on(r -> {
            JsonObject o = order(r, "3");
            if (o == null) {
                return res("050004", "订单不存在");
            }
            o.addProperty("render_status", "1");
            o.addProperty("seen", false);
            return ok(null);
        }, "v14/production/retryproduct");
        on(r -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject o : orders(r, o -> "0".equals(str(o, "render_status")))) {
                list.add(orderDto(o));
            }
            Collections.reverse(list);
            return ok(page(list, r, "userVideoDTOList", true));
        }, "v13/uhome/uservideolist");
        on(r -> {
            JsonObject o = order(r, null);
            if (o == null || !"0".equals(str(o, "render_status"))) {
                return res("050004", o == null ? "作品不存在" : "作品正在制作中");
            }
            return ok(obj("userVideoDTO", orderDto(o)));
        }, "v13/uhome/uservideodetail");
        on(r -> {
            arr("orders").asList().removeIf(e -> mine(r, e.getAsJsonObject()) && "0".equals(str(e.getAsJsonObject(), "render_status"))
                    && ids(r, "orderIds").contains(str(e.getAsJsonObject(), "id")));
            return ok(null);
        }, "v14/uhome/deleteVideo");
        on(r -> {
            JsonObject o = order(r, null);
            if (o == null) {
                return res("050004", "作品不存在");
            }
            if (r.get("name").trim().isEmpty()) {
                return res("050002", "作品名不能为空");
            }
            o.addProperty("name", r.get("name"));
            return ok(null);
        }, "v14/uVideo/updateordername");
        on(r -> ok(obj("renderedTotal", "" + orders(r, o -> "0".equals(str(o, "render_status"))).size(),
                "renderingTotal", "" + orders(r, o -> !"0".equals(str(o, "render_status"))).size())), "v14/uhome/getordertotalforvideo");
        on(r -> ok("" + orders(r, o -> "0".equals(str(o, "render_status")) && "0".equals(str(o, "read_status"))).size()), "v13/uhome/newvideocount");
        on(r -> {
            JsonObject o = order(r, "0");
            if (o != null) {
                o.addProperty("read_status", "1");
            }
            return o == null ? res("050004", "作品不存在") : ok(null);
        }, "v13/uhome/setvideoread");
        on(r -> {
            JsonArray list = new JsonArray();
            for (JsonObject a : rows("anchors", x -> true)) {
                JsonObject d = a.deepCopy();
                d.addProperty("headImgUrl", base + "media/anchor/" + str(a, "id") + ".png");
                d.addProperty("auditionUrl", base + "media/anchor/" + str(a, "id") + ".mp3");
                list.add(d);
            }
            return ok(page(list.asList(), r, "anchorDtos", false));
        }, "v14/anchor/anchors");

        // paying
        on(r -> {
            JsonObject u = user(r), prod = find("productions", "resource", r.get("resource"));
            if (u == null || prod == null || !str(prod, "userId").equals(str(u, "userId"))) {
                return res("070001", "订单不存在");
            }
            boolean openVip = "1".equals(r.get("openVip"));
            long amount = num(prod, openVip ? "totalPriceAfterVip" : "price");
            if (!"3".equals(r.get("payType"))) {
                return payment("render", u, amount, r, "resource", r.get("resource"), "openVip", r.get("openVip"), "videoName", r.get("videoName"));
            }
            if (num(u, "moneyAmount") < amount) {
                return res("070006", "余额不足");
            }
            u.addProperty("moneyAmount", num(u, "moneyAmount") - amount);
            if (openVip) {
                grantVip(u, offer());
            }
            return ok(obj("orderId", str(makeOrder(prod, amount, null, r.get("videoName")), "id")));
        }, "v15/pay/render");
        on(r -> {
            JsonObject pay = find("payments", "id", r.get("paymentId"));
            return pay == null ? res("070002", "支付单不存在")
                    : ok(obj("payment_id", str(pay, "id"), "pay_status", bool(pay, "paid") ? "1" : "0"));
        }, "v15/pay/check");
        on(r -> {
            JsonArray list = new JsonArray();
            for (JsonObject i : rows("items", x -> true)) {
                JsonObject d = i.deepCopy();
                d.addProperty("effect", text(i.get("effect")));
                list.add(d);
            }
            return ok(list);
        }, "v13/item/getitems");
        on(r -> {
            List<JsonObject> list = rows("itemOrders", i -> r.get("userId").equals(str(i, "receiver_id")));
            Collections.reverse(list);
            return ok(page(list, r, "itemOrders", false));
        }, "v13/itemorder/getitemorders");
        on(r -> {
            JsonObject u = user(r), item = find("items", "id", r.get("itemId"));
            return u == null || item == null ? res("070001", "充值项目不存在")
                    : payment("recharge", u, num(item, "active_price"), r, "itemId", r.get("itemId"));
        }, "v13/itemorder/pay");
        on(r -> {
            JsonObject u = user(r), v = find("vips", "id", r.get("vipId"));
            return u == null || v == null ? res("070001", "会员项目不存在") : payment("vip", u, num(v, "active_price"), r, "vipId", r.get("vipId"));
        }, "v14/viporder/pay");
        on(r -> {
            JsonObject u = user(r), v = find("vips", "id", r.get("vipId"));
            if (u == null || v == null || !"1".equals(str(v, "isBillPointVip")) || !"江苏".equals(str(u, "province")) || !"3".equals(str(u, "operator"))) {
                return res("090001", "暂不支持该用户开通");
            }
            sendSms(str(u, "phone"));
            return ok(null);
        }, "v14/billpointviporder/getvalidatecode");
        on(r -> user(r) != null && r.get("validateCode").equals(sms.get(str(user(r), "phone"))) ? ok(null) : res("010002", "验证码错误"),
                "v14/billpointviporder/checkvalidatecode");
        on(r -> {
            JsonObject u = user(r), v = find("vips", "id", r.get("vipId"));
            if (u == null || v == null || !"1".equals(str(v, "isBillPointVip")) || !r.get("validateCode").equals(sms.get(str(u, "phone")))) {
                return res("010002", "验证码错误");
            }
            sms.remove(str(u, "phone"));
            grantVip(u, v);
            return ok(null);
        }, "v14/billpointviporder/getbillpointviporder");
    }

    // ---- users ----

    private JsonObject user(Req r) {
        return find("users", "userId", r.p.containsKey("buyerId") ? r.get("buyerId") : r.get("userId"));
    }

    private JsonObject account(JsonObject u) {
        JsonObject o = obj("iUserAccountDto", obj("userId", str(u, "userId"), "moneyAmount", "" + num(u, "moneyAmount"),
                "vipId", u.get("vipId"), "vipType", str(u, "vipType"), "vipStartTime", num(u, "vipStartTime"), "vipEndTime", num(u, "vipEndTime"),
                "packageStartTime", num(u, "packageStartTime"), "packageEndTime", num(u, "packageEndTime")),
                "iUserThirdDto", obj("province", str(u, "province"), "operator", str(u, "operator"), "type", str(u, "type")));
        if (u.has("discount")) {
            o.add("iBusinessPackageDto", obj("discount", u.get("discount")));
        }
        return o;
    }

    private static JsonObject userInfo(JsonObject u) {
        return obj("userId", str(u, "userId"), "phone", str(u, "phone"), "nickName", str(u, "nickName"), "type", str(u, "type"),
                "userTypeName", str(u, "userTypeName"), "userheadImgUrl", str(u, "userheadImgUrl"), "moneyAmount", "" + num(u, "moneyAmount"));
    }

    private static boolean vip(JsonObject u) {
        long t = System.currentTimeMillis();
        return u.has("vipId") && num(u, "vipStartTime") <= t && t <= num(u, "vipEndTime");
    }

    private void grantVip(JsonObject u, JsonObject v) {
        long t = System.currentTimeMillis();
        if (!vip(u)) {
            u.addProperty("vipStartTime", t);
        }
        u.addProperty("vipEndTime", Math.max(t, num(u, "vipEndTime")) + num(v, "duration") * DAY);
        u.addProperty("vipId", str(v, "id"));
        u.addProperty("vipType", "1".equals(str(v, "isBillPointVip")) ? "2" : "1");
    }

    private JsonObject offer() {
        return arr("vips").get(0).getAsJsonObject();
    }

    private void credit(JsonObject u, JsonObject item) {
        String effect = text(item.get("effect"));
        u.addProperty("moneyAmount", num(u, "moneyAmount") + Long.parseLong(str(JsonParser.parseString(effect).getAsJsonObject(), "data")));
        arr("itemOrders").add(obj("id", next(), "buyer_id", num(u, "userId"), "receiver_id", num(u, "userId"),
                "item_active_price", num(item, "active_price"), "item_effect", effect, "create_time", now()));
    }

    /**
     * No text message goes out: the code is only kept per phone, replacing any earlier one, and
     * printed to the log, which is how smsCode hands it to tests.
     */
    private void sendSms(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        sms.put(phone, code);
        log("SMS to " + phone + ": " + code);
    }

    // ---- templates ----

    private JsonObject template(String id) {
        return find("templates", "id", id);
    }

    private String tags(JsonObject t) {
        List<String> names = new ArrayList<>();
        for (JsonElement id : t.getAsJsonArray("tagIds")) {
            names.add(str(find("tags", "tagId", id.getAsString()), "tagName"));
        }
        return String.join(",", names);
    }

    private JsonObject templateDto(JsonObject t, boolean detail) {
        JsonObject d = t.deepCopy();
        String id = str(t, "id");
        d.remove("cats");
        d.remove("tagIds");
        d.remove("manual");
        d.addProperty("metadata", GSON.toJson(t.get("metadata")));
        d.addProperty("dubbing", t.has("dubbing") ? GSON.toJson(t.get("dubbing")) : null);
        d.addProperty("tags", tags(t));
        d.addProperty("cover", base + "media/tpl/" + id + "/cover.png");
        d.addProperty("preview", base + "media/tpl/" + id + "/preview.mp4");
        if (detail) {
            d.addProperty("path", base + "media/tpl/" + id + "/template.txt");
            d.addProperty("name", str(t.getAsJsonObject("metadata"), "name"));
            JsonArray tags = new JsonArray();
            for (JsonElement tag : t.getAsJsonArray("tagIds")) {
                tags.add(find("tags", "tagId", tag.getAsString()));
            }
            d.add("videoTagTemplateDtoList", tags);
        }
        return d;
    }

    /** Templates that pass, as list items; sortType 1 hottest first, 2 newest first, else seed order. */
    private List<JsonObject> templates(Predicate<JsonObject> f, String sortType) {
        List<JsonObject> list = rows("templates", f);
        if ("1".equals(sortType)) {
            list.sort((a, b) -> Long.compare(num(b, "render_times"), num(a, "render_times")));
        } else if ("2".equals(sortType)) {
            list.sort((a, b) -> Long.compare(num(b, "id"), num(a, "id")));
        }
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject t : list) {
            out.add(templateDto(t, false));
        }
        return out;
    }

    /** A template belongs to a category when it is filed under it or under one of its descendants. */
    private Predicate<JsonObject> inCategory(String id) {
        Set<String> ids = new HashSet<>();
        for (Map.Entry<String, JsonElement> scene : data.getAsJsonObject("categories").entrySet()) {
            collect(scene.getValue().getAsJsonArray(), id, false, ids);
        }
        return t -> {
            for (JsonElement c : t.getAsJsonArray("cats")) {
                if (ids.contains(c.getAsString())) {
                    return true;
                }
            }
            return false;
        };
    }

    private static void collect(JsonArray nodes, String id, boolean in, Set<String> out) {
        for (JsonElement e : nodes) {
            JsonObject c = e.getAsJsonObject();
            boolean hit = in || id.equals(str(c, "id"));
            if (hit) {
                out.add(str(c, "id"));
            }
            if (c.has("childCategorys")) {
                collect(c.getAsJsonArray("childCategorys"), id, hit, out);
            }
        }
    }

    /**
     * Fen: origin, VIP discount, price to pay now, price with VIP pricing, total, total when VIP is bought with the order.
     * A package (inside its period) scales the active price by discount/1000; VIP pricing uses the first offer's
     * discounts (per mille): vip_template_discount for VIP templates, manual_ for manual ones, common_ otherwise.
     * Buying VIP with the order buys that first offer.
     */
    private long[] prices(JsonObject u, JsonObject t) {
        long now = System.currentTimeMillis(), price = num(t, "active_price");
        if (u.has("discount") && num(u, "packageStartTime") <= now && now <= num(u, "packageEndTime")) {
            price = (long) Math.ceil(price * num(u, "discount") / 1000.0);
        }
        JsonObject offer = offer();
        String kind = num(t, "is_vip_template") == 1 ? "vip" : bool(t, "manual") ? "manual" : "common";
        long after = (long) Math.ceil(price * num(offer, kind + "_template_discount") / 1000.0);
        boolean isVip = vip(u);
        return new long[]{num(t, "price"), price - after, isVip ? after : price, after, isVip ? after : price,
                isVip ? after : after + num(offer, "active_price")};
    }

    // ---- orders ----

    private boolean mine(Req r, JsonObject o) {
        return r.get("userId").equals(o.has("user_id") ? str(o, "user_id") : str(o, "userId"));
    }

    private List<JsonObject> orders(Req r, Predicate<JsonObject> f) {
        return rows("orders", o -> mine(r, o) && f.test(o));
    }

    /** The user's order named by orderId, in the given render status (null: any). */
    private JsonObject order(Req r, String status) {
        List<JsonObject> l = orders(r, o -> str(o, "id").equals(r.get("orderId")) && (status == null || status.equals(str(o, "render_status"))));
        return l.isEmpty() ? null : l.get(0);
    }

    /** Keeps the uploaded zip; a free production becomes its order at once, a priced one waits for renderPay. */
    private JsonObject production(Req r, JsonObject u, JsonObject t, String orderId, long price, long withVip) {
        String res = "u" + next();
        uploads.put(res, r.file);
        JsonObject prod = obj("resource", base + "media/res/" + res + ".zip", "userId", str(u, "userId"), "templateId", str(t, "id"),
                "orderId", orderId, "videoName", r.get("videoName"), "customizeLevel", r.get("customizeLevel"), "price", price,
                "totalPriceAfterVip", withVip);
        arr("productions").add(prod);
        if (price == 0) {
            makeOrder(prod, 0, null, null);
        }
        return prod;
    }

    /** Puts a production into rendering: a new order, or the redone one. */
    private JsonObject makeOrder(JsonObject prod, long amount, String paymentId, String videoName) {
        arr("productions").remove(prod);
        JsonObject o = str(prod, "orderId") == null ? null : find("orders", "id", str(prod, "orderId"));
        String now = now();
        if (o == null) {
            JsonObject t = template(str(prod, "templateId"));
            t.addProperty("render_times", num(t, "render_times") + 1);
            o = obj("id", next(), "user_id", str(prod, "userId"), "template_id", str(t, "id"), "price", "" + amount,
                    "payment_id", paymentId, "retryTimeLeft", "1", "create_time", now);
            arr("orders").add(o);
        }
        o.addProperty("name", videoName == null || videoName.isEmpty() ? str(prod, "videoName") : videoName);
        o.addProperty("resource", str(prod, "resource"));
        o.addProperty("customizeLevel", str(prod, "customizeLevel"));
        o.addProperty("render_status", "1");
        o.addProperty("read_status", "0");
        o.addProperty("update_time", now);
        o.addProperty("seen", false);
        o.addProperty("confirmed", false);
        log("order " + str(o, "id") + " rendering");
        return o;
    }

    /** The renderer's stand-in: the work is the template's preview, and the user gets a message. */
    private void finish(JsonObject o) {
        o.addProperty("render_status", "0");
        o.addProperty("update_time", now());
        arr("messages").add(obj("id", next(), "userId", str(o, "user_id"), "orderId", str(o, "id"), "title", "作品制作完成",
                "content", "您的作品《" + str(o, "name") + "》已制作完成", "read_status", "0", "create_time", now()));
        log("order " + str(o, "id") + " finished");
    }

    private JsonObject orderDto(JsonObject o) {
        JsonObject t = template(str(o, "template_id")), m = t.getAsJsonObject("metadata");
        String id = str(o, "id");
        JsonObject d = obj("id", id, "user_id", str(o, "user_id"), "template_id", str(t, "id"), "payment_id", str(o, "payment_id"),
                "name", str(o, "name"), "title", str(t, "title"), "description", str(t, "description"), "tags", tags(t),
                "cover", base + "media/tpl/" + str(t, "id") + "/cover.png",
                "url", GSON.toJson(obj("1", o.has("url") ? str(o, "url") : base + "media/tpl/" + str(t, "id") + "/preview.mp4")),
                "resource", o.has("resource") ? str(o, "resource") : base + "media/res/" + id + ".zip",
                "metadata", GSON.toJson(m), "resolution", str(m, "resolution"), "price", str(o, "price"), "duration", num(t, "duration"),
                "is_vip_template", num(t, "is_vip_template"), "templateCustomizeLevel", num(o, "customizeLevel"),
                "retryTimeLeft", str(o, "retryTimeLeft"), "read_status", str(o, "read_status"), "render_status", str(o, "render_status"),
                "create_time", str(o, "create_time"), "update_time", o.has("update_time") ? str(o, "update_time") : str(o, "create_time"));
        if ("0".equals(str(o, "render_status")) && !bool(o, "confirmed")) {
            d.add("renderTaskDtos", array(Collections.singletonList(obj("id", id + "01"))));
        }
        return d;
    }

    /**
     * No pay platform is contacted: the payment stays unpaid, and nothing it buys is delivered,
     * until markPaid is called.
     */
    private JsonObject payment(String kind, JsonObject u, long amount, Req r, Object... extra) {
        String id = "P" + next(), platform = r.get("platform");
        JsonObject p = obj("id", id, "kind", kind, "userId", str(u, "userId"), "amount", amount, "paid", false);
        for (int i = 0; i < extra.length; i += 2) {
            p.add((String) extra[i], tree(extra[i + 1]));
        }
        arr("payments").add(p);
        lastPayment = id;
        log("payment " + id + " (" + kind + ", " + amount + " fen, platform " + platform + ") waits for markPaid");
        String info = "2".equals(platform) ? "app_id=YOUR_ALIPAY_APP_ID&out_trade_no=" + id + "&total_amount=" + amount / 100.0
                : GSON.toJson(obj("appid", "YOUR_WECHAT_APP_ID", "partnerid", "stand-in", "prepayid", id, "noncestr", id,
                "timestamp", "" + System.currentTimeMillis() / 1000, "package", "Sign=WXPay", "sign", "stand-in"));
        return ok(obj("payment_id", id, "realPayInfo", info));
    }

    // ---- media ----

    private static final byte[] VIDEO = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 0, 0, 0, 0, 'm', 'p', '4', '2', 'i', 's', 'o', 'm'};

    /** Placeholder PNGs and media, the template file that result.path names, the uploaded zips, the share pages. */
    private byte[] media(String path, String[] type) throws IOException {
        String name = path.substring(path.lastIndexOf('/') + 1), ext = name.substring(name.lastIndexOf('.') + 1);
        String[] parts = path.split("/");
        switch (ext) {
            case "png":
            case "jpg":
                type[0] = "image/png";
                int w = 320, h = 180;
                int[] px = new int[w * h];
                Arrays.fill(px, java.awt.Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.45f, 0.9f));
                BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
                img.setRGB(0, 0, w, h, px, 0, w);
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(img, "png", png);
                return png.toByteArray();
            case "mp4":
                type[0] = "video/mp4";
                return VIDEO;
            case "mp3":
                type[0] = "audio/mpeg";
                return VIDEO;
            case "apk":
                type[0] = "application/vnd.android.package-archive";
                return VIDEO;
            case "txt":
                JsonObject t = parts.length > 2 ? template(parts[2]) : null;
                type[0] = "text/plain;charset=utf-8";
                return t == null ? null : GSON.toJson(t.get("metadata")).getBytes(StandardCharsets.UTF_8);
            case "zip":
                type[0] = "application/zip";
                String key = name.substring(0, name.length() - 4);
                return uploads.containsKey(key) ? uploads.get(key) : upload(find("orders", "id", key));
            case "html":
                type[0] = "text/html;charset=utf-8";
                return ("<html><head><meta charset=\"utf-8\"><title>" + (name.startsWith("share") ? "作品分享" : "推荐给好友")
                        + "</title></head><body><h3>" + name + "</h3></body></html>").getBytes(StandardCharsets.UTF_8);
            default:
                return null;
        }
    }

    /** The upload zip of a seeded order: upload.txt with the template's own texts. */
    private byte[] upload(JsonObject o) throws IOException {
        if (o == null) {
            return null;
        }
        JsonArray items = new JsonArray();
        for (JsonElement e : template(str(o, "template_id")).getAsJsonObject("metadata").getAsJsonArray("materials")) {
            JsonObject m = e.getAsJsonObject();
            if ("text".equals(str(m, "type"))) {
                items.add(obj("source", str(m, "source"), "type", "text", "resource", str(m, "sample")));
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(out);
        zip.putNextEntry(new ZipEntry("upload.txt"));
        zip.write(GSON.toJson(obj("items", items)).getBytes(StandardCharsets.UTF_8));
        zip.close();
        return out.toByteArray();
    }

    // ---- JSON helpers ----

    private static JsonObject res(String code, String desc) {
        return obj("code", code, "desc", desc);
    }

    private static JsonObject ok(Object result) {
        JsonObject o = res("0000", "成功");
        o.add("result", tree(result));
        return o;
    }

    private static JsonElement tree(Object v) {
        if (v == null) {
            return JsonNull.INSTANCE;
        }
        if (v instanceof JsonElement) {
            return (JsonElement) v;
        }
        if (v instanceof Number) {
            return new JsonPrimitive((Number) v);
        }
        return v instanceof Boolean ? new JsonPrimitive((Boolean) v) : new JsonPrimitive(v.toString());
    }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.add((String) kv[i], tree(kv[i + 1]));
        }
        return o;
    }

    private static JsonArray array(List<? extends JsonElement> l) {
        JsonArray a = new JsonArray();
        l.forEach(a::add);
        return a;
    }

    private static JsonObject page(List<? extends JsonElement> l, Req r, String key, boolean textFlag) {
        int size = r.num("pageSize", 20), from = Math.min(l.size(), (r.num("pageIndex", 1) - 1) * size), to = Math.min(l.size(), from + size);
        return obj(key, array(l.subList(from, to)), "hasNextPage", textFlag ? (to < l.size() ? "1" : "0") : (Object) (to < l.size() ? 1 : 0));
    }

    private JsonArray arr(String name) {
        if (!data.has(name)) {
            data.add(name, new JsonArray());
        }
        return data.getAsJsonArray(name);
    }

    private List<JsonObject> rows(String table, Predicate<JsonObject> f) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : arr(table)) {
            if (f.test(e.getAsJsonObject())) {
                l.add(e.getAsJsonObject());
            }
        }
        return l;
    }

    private JsonObject find(String table, String key, String value) {
        List<JsonObject> l = rows(table, o -> value != null && value.equals(str(o, key)));
        return l.isEmpty() ? null : l.get(0);
    }

    private static boolean has(JsonArray a, String v) {
        for (JsonElement e : a) {
            if (e.getAsString().equals(v)) {
                return true;
            }
        }
        return false;
    }

    private static Set<String> ids(Req r, String k) {
        return new HashSet<>(Arrays.asList(r.get(k).split(",")));
    }

    private static String text(JsonElement e) {
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : GSON.toJson(e);
    }

    private static String str(JsonObject o, String k) {
        return o == null ? null : text(o.get(k));
    }

    private static long num(JsonObject o, String k) {
        String s = str(o, k);
        return s == null || s.isEmpty() ? 0 : Long.parseLong(s);
    }

    private static boolean bool(JsonObject o, String k) {
        return o.has(k) && o.get(k).getAsBoolean();
    }

    private String next() {
        return "" + ++seq;
    }

    private static String now() {
        return "" + System.currentTimeMillis();
    }

    private static String dec(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private static void log(String msg) {
        System.out.println("[stubserver] " + msg);
    }
}
