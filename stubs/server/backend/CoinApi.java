// Part of the backend stand-in: the endpoints of coins, sign-in draw, store, packages and payments.
// Orders are RO (buys coins, paid by WeChat or Alipay) and SO (buys a package, paid with coins).
// Nothing pays an RO here: it stays unpaid until a test calls markPaid (1 coin = 1 yuan).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import backend.BackendServer.Call;
import backend.BackendServer.Reply;
import backend.BackendServer.User;

import static backend.BackendServer.BAD_TOKEN;
import static backend.BackendServer.NOT_FOUND;
import static backend.BackendServer.fail;
import static backend.BackendServer.map;
import static backend.BackendServer.ok;

public final class CoinApi {

    static final String CREATED = "ORDER_CREATED", PAID = "ORDER_PAID", COMPLETED = "ORDER_COMPLETED";
    static final int NO_REWARD = 6003, NOT_PAYABLE = 8100, NO_COINS = 8101;
    private static final long DAY = 24L * 3600 * 1000;
    private static final String PAY_PAGE = "http://api.service.example:8080/qjduserservicev1/api/purchase/alipay?orderId=";

    static final class Order {
        int orderId, purchaseId;
        long txnId, time;
        String phone, kind, name, paymentMethodType, status = CREATED;
        double price;
        List<Map<String, Object>> serviceInfo = new ArrayList<>();
    }

    /** What a customer holds of one service type: V (VIP) or C (error book, shipped monthly). */
    static final class Service {
        String type, comment, icon;
        long thru;
        final List<Map<String, Object>> shipments = new ArrayList<>();
    }

    private final BackendServer server;
    private final JsonArray catalogue;
    private final Map<Integer, Order> orders = new LinkedHashMap<>();
    private final Map<String, List<Map<String, Object>>> history = new HashMap<>();   // phone -> newest first
    private final Map<String, Map<String, Service>> services = new HashMap<>();       // phone -> type -> held
    private final Set<String> signIns = new HashSet<>();                             // phone|day
    private final Map<String, String> rewards = new HashMap<>();                     // phone -> extrainfo
    private int nextOrderId = 1001;

    CoinApi(BackendServer server) {
        this.server = server;
        JsonObject seed = server.seed.getAsJsonObject("coin");
        catalogue = seed.getAsJsonArray("catalogue");
        for (JsonElement e : seed.getAsJsonArray("orders")) {
            JsonObject s = e.getAsJsonObject();
            long time = System.currentTimeMillis() - s.get("daysAgo").getAsInt() * DAY;
            User u = server.userByPhone(s.get("phone").getAsString());
            Order o;
            if (s.get("kind").getAsString().equals("RO")) {
                o = newOrder(u.phone, "RO", "充值求解答币", s.get("price").getAsInt(), 0, time);
                o.paymentMethodType = s.get("paymentMethodType").getAsString();
                o.status = PAID;
                log(u.phone, (int) o.price, o.name, "RO", o.orderId, time);
            } else {
                JsonObject p = purchase(s.get("purchaseId").getAsString(), null);
                o = newOrder(u.phone, "SO", p.get("name").getAsString(), p.get("price").getAsInt(), p.get("id").getAsInt(), time);
                complete(u, o, p, time);
                log(u.phone, -(int) o.price, o.name, "SO", o.orderId, time);
            }
        }
        for (JsonElement e : seed.getAsJsonArray("history")) {
            JsonObject s = e.getAsJsonObject();
            log(s.get("phone").getAsString(), s.get("coinDelta").getAsInt(), s.get("description").getAsString(),
                    s.get("contentEntityType").getAsString(), s.get("contentEntityId").getAsString(),
                    System.currentTimeMillis() - s.get("daysAgo").getAsInt() * DAY);
        }
        server.route("customer/coin.json", this::coin);
        server.route("customer/signIn", this::signIn);
        server.route("purchase/createRechargeOrder", this::createRechargeOrder);
        server.route("purchase/doPayment", this::doPayment);
        server.route("purchase/alipay", this::alipayPage);
        server.route("purchase/getPaymentDetail", this::paymentDetail);
        server.route("purchase/createServiceOrder", this::createServiceOrder);
        server.route("purchase/finishPayment", this::finishPayment);
        server.route("customer/getCoinHistory", this::coinHistory);
        server.route("order/getOrders", this::packageOrders);
        server.route("customer/getDeploymentInfo", this::deploymentInfo);
        server.route("purchase/getPurchases", this::purchases);
        server.route("purchase/getPurchaseDetail", this::purchaseDetail);
        server.route("customer/getinvitereward.json", this::inviteReward);
    }

    // ---- for tests

    /** The payment service's word that an unpaid coin order is paid: credits its coins once. */
    public void markPaid(int orderId) {
        synchronized (server) {
            Order o = orders.get(orderId);
            if (o == null || !o.kind.equals("RO")) throw new IllegalArgumentException("no coin order " + orderId);
            if (!o.status.equals(CREATED)) return;
            o.status = PAID;
            change(server.userByPhone(o.phone), (int) o.price, o.name, "RO", String.valueOf(o.orderId));
        }
    }

    /** The ids of the customer's orders of a kind (RO or SO), oldest first. */
    public List<Integer> orders(String phone, String kind) {
        synchronized (server) {
            List<Integer> ids = new ArrayList<>();
            for (Order o : orders.values()) if (o.phone.equals(phone) && o.kind.equals(kind)) ids.add(o.orderId);
            return ids;
        }
    }

    public String status(int orderId) {
        synchronized (server) {
            return orders.get(orderId).status;
        }
    }

    /** Lets the customer's service of this type (V or C) run until the given time. */
    public void setServiceThru(String phone, String type, long thru) {
        synchronized (server) {
            Service s = held(phone).get(type);
            if (s == null) {
                s = new Service();
                s.type = type;
                s.comment = type.equals("V") ? "VIP" : "错题本";
                held(phone).put(type, s);
            }
            s.thru = thru;
            refresh(server.userByPhone(phone));
        }
    }

    // ---- for the other areas (their handlers run under the server's lock)

    /** Changes the balance and notes it in the coin history, e.g. coins paid for question id (kind "P"). */
    void change(User u, int delta, String description, String kind, String id) {
        u.coin += delta;
        log(u.phone, delta, description, kind, id, System.currentTimeMillis());
    }

    // ---- endpoints

    private Reply coin(Call c) {
        User u = server.user(c, "usertoken");
        return u == null ? fail(BAD_TOKEN, "token not valid") : ok(u.coin);
    }

    /** The daily draw: the first call of the day wins 0-5 coins. */
    private Reply signIn(Call c) {
        User u = server.user(c, "token");
        if (u == null) return fail(BAD_TOKEN, "token not valid");
        boolean first = signIns.add(u.phone + "|" + LocalDate.now());
        int prize = first ? server.random.nextInt(6) : 0;
        if (prize > 0) change(u, prize, "签到抽奖", "SI", null);
        return ok(items(Collections.singletonList(map("firstTime", first, "coinDelta", prize))));
    }

    private Reply createRechargeOrder(Call c) {
        User u = server.user(c, "token");
        if (u == null) return fail(BAD_TOKEN, "token not valid");
        int amount = number(c.param("amount"), 0);
        if (amount < 1 || amount > 1000) return fail(NOT_FOUND, "amount must be 1 to 1000");
        Order o = newOrder(u.phone, "RO", "充值求解答币", amount, 0, System.currentTimeMillis());
        return ok(map("orderId", o.orderId, "txnId", o.txnId));
    }

    /** Starts paying an unpaid coin order: WeChat's pay data or the Alipay page. */
    private Reply doPayment(Call c) {
        Order o = order(c);
        String method = c.param("paymentMethodType");
        if (o == null || !o.kind.equals("RO") || !o.status.equals(CREATED) || !("WX".equals(method) || "AL".equals(method))) {
            return fail(NOT_PAYABLE, "order not payable");
        }
        o.paymentMethodType = method;
        if (method.equals("AL")) return ok(map("url", PAY_PAGE + o.orderId));
        Map<String, Object> wx = map("appid", "WX_APP_ID_PLACEHOLDER", "partnerid", "1300000001",
                "prepayid", "wx" + o.txnId, "noncestr", Long.toHexString(server.random.nextLong()),
                "timestamp", System.currentTimeMillis() / 1000);
        // The sign is the uppercased MD5 of this map's own text, unlike WeChat Pay's app payment,
        // whose sign is an uppercase MD5 over the fields sorted by name, joined as key=value pairs
        // with & and followed by the merchant key.
        wx.put("sign", BackendServer.md5(wx.toString().getBytes(StandardCharsets.UTF_8)).toUpperCase());
        return ok(map("context", server.gson.toJson(wx)));
    }

    /** The Alipay stand-in's page: shows the order; its button hands back to the app. */
    private Reply alipayPage(Call c) {
        Order o = order(c);
        if (o == null || !"AL".equals(o.paymentMethodType)) return fail(NOT_FOUND, "no Alipay order");
        String html = "<html><head><meta charset=\"utf-8\"><title>支付宝</title></head><body>"
                + "<p>订单 " + o.orderId + " " + o.name + " ￥" + (int) o.price + "</p>"
                + "<p>" + (o.status.equals(CREATED) ? "等待付款" : "已付款") + "</p>"
                + "<button onclick=\"myInterfaceName.closeMyself()\">返回求解答</button></body></html>";
        return BackendServer.file(html.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }

    private Reply paymentDetail(Call c) {
        Order o = order(c);
        if (o == null) return fail(NOT_FOUND, "no such order");
        return ok(map("orderId", o.orderId, "price", o.price, "time", o.time, "paymentMethodType", o.paymentMethodType,
                "status", o.status, "name", o.name, "purchaseId", o.purchaseId, "serviceInfo", o.serviceInfo));
    }

    private Reply createServiceOrder(Call c) {
        User u = server.user(c, "token");
        if (u == null) return fail(BAD_TOKEN, "token not valid");
        JsonObject p = purchase(c.param("purchaseId"), c.param("sku"));
        if (p == null) return fail(NOT_FOUND, "no such package");
        long now = System.currentTimeMillis();
        Order o = newOrder(u.phone, "SO", p.get("name").getAsString(), p.get("price").getAsInt(), p.get("id").getAsInt(), now);
        o.serviceInfo = periods(u.phone, p, now);
        return ok(map("orderId", o.orderId, "txnId", o.txnId));
    }

    /** Pays a package order with the customer's coins and starts its services. */
    private Reply finishPayment(Call c) {
        Order o = order(c);
        if (o == null) return fail(NOT_FOUND, "no such order");
        if (!o.kind.equals("SO") || !o.status.equals(CREATED)) return fail(NOT_PAYABLE, "order not payable");
        User u = server.userByPhone(o.phone);
        if (u.coin < o.price) return fail(NO_COINS, "not enough coins");
        change(u, -(int) o.price, o.name, "SO", String.valueOf(o.orderId));
        complete(u, o, purchase(String.valueOf(o.purchaseId), null), System.currentTimeMillis());
        return ok(null);
    }

    private Reply coinHistory(Call c) {
        User u = server.user(c, "token");
        if (u == null) return fail(BAD_TOKEN, "token not valid");
        return ok(items(page(history(u.phone), c)));
    }

    /** The customer's package orders, newest first. */
    private Reply packageOrders(Call c) {
        User u = server.user(c, "token");
        if (u == null) return fail(BAD_TOKEN, "token not valid");
        List<Map<String, Object>> list = new ArrayList<>();
        for (Order o : orders.values()) {
            if (o.phone.equals(u.phone) && o.kind.equals("SO")) {
                list.add(0, map("orderId", o.orderId, "name", o.name, "price", o.price, "status", o.status, "time", o.time));
            }
        }
        return ok(items(page(list, c)));
    }

    private Reply deploymentInfo(Call c) {
        User u = server.user(c, "token");
        if (u == null) return fail(BAD_TOKEN, "token not valid");
        refresh(u);
        return ok(items(u.purchases));
    }

    /** The store's tab V (packages of VIP only) or CV (packages with an error book). */
    private Reply purchases(Call c) {
        if (server.user(c, "token") == null) return fail(BAD_TOKEN, "token not valid");
        boolean withBook = "CV".equals(c.param("type"));
        List<Map<String, Object>> list = new ArrayList<>();
        for (JsonElement e : catalogue) {
            JsonObject p = e.getAsJsonObject();
            boolean hasBook = false;
            for (JsonElement s : p.getAsJsonArray("services")) hasBook |= s.getAsJsonObject().get("type").getAsString().equals("C");
            if (hasBook == withBook) {
                list.add(map("id", p.get("id").getAsInt(), "sku", p.get("sku").getAsString(), "price", p.get("price").getAsDouble(),
                        "name", p.get("name").getAsString(), "icon", p.get("icon").getAsString()));
            }
        }
        return ok(items(page(list, c)));
    }

    private Reply purchaseDetail(Call c) {
        JsonObject p = purchase(c.param("purchaseId"), c.param("sku"));
        if (p == null) return fail(NOT_FOUND, "no such package");
        long from = System.currentTimeMillis(), thru = from;
        for (Map<String, Object> period : periods(null, p, from)) thru = Math.max(thru, (Long) period.get("serviceThru"));
        Map<String, Object> d = map("sku", p.get("sku").getAsString(), "name", p.get("name").getAsString(),
                "price", p.get("price").getAsDouble(), "images", p.get("images").getAsString(),
                "description", p.get("description").getAsString(), "summaryUrl", p.get("summaryUrl").getAsString(),
                "dateFrom", from, "dateThru", thru, "products", p.get("products"));
        return ok(items(Collections.singletonList(d)));
    }

    /** The reward for five invited friends, once a customer. */
    private Reply inviteReward(Call c) {
        User u = server.user(c, "usertoken");
        if (u == null) return fail(BAD_TOKEN, "token not valid");
        int invited = 0;
        for (User other : server.users()) if (u.phone.equals(other.invitedBy)) invited++;
        if (invited < 5 || rewards.containsKey(u.phone)) return fail(NO_REWARD, "no reward to exchange");
        rewards.put(u.phone, c.param("extrainfo"));
        return ok(null);
    }

    // ---- state

    private Order newOrder(String phone, String kind, String name, int price, int purchaseId, long time) {
        Order o = new Order();
        o.orderId = nextOrderId++;
        o.txnId = Math.abs(server.random.nextLong() % 1000000000000L);
        o.phone = phone;
        o.kind = kind;
        o.name = name;
        o.price = price;
        o.purchaseId = purchaseId;
        o.time = time;
        orders.put(o.orderId, o);
        return o;
    }

    private Order order(Call c) {
        return orders.get(number(c.param("orderId"), -1));
    }

    /** A package of the catalogue by id, or by sku when the id is unknown. */
    private JsonObject purchase(String id, String sku) {
        for (JsonElement e : catalogue) {
            JsonObject p = e.getAsJsonObject();
            if (p.get("id").getAsString().equals(id) || p.get("sku").getAsString().equals(sku)) return p;
        }
        return null;
    }

    /** The periods the package grants when bought at this time: each after what the customer holds of its type. */
    private List<Map<String, Object>> periods(String phone, JsonObject p, long now) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (JsonElement e : p.getAsJsonArray("services")) {
            String type = e.getAsJsonObject().get("type").getAsString();
            int months = e.getAsJsonObject().get("months").getAsInt();
            Service s = phone == null ? null : held(phone).get(type);
            long from = Math.max(now, s == null ? 0 : s.thru);
            Map<String, Object> period = map("type", type, "serviceFrom", from, "serviceThru", plusMonths(from, months));
            if (type.equals("C")) {
                List<Map<String, Object>> shipments = new ArrayList<>();
                for (int i = 0; i < months; i++) {
                    shipments.add(map("serviceDateFrom", plusMonths(from, i), "shipDate", plusMonths(from, i + 1) + 3 * DAY));
                }
                period.put("CTBShipmentInfo", shipments);
            }
            list.add(period);
        }
        return list;
    }

    /** Marks a package order completed (paid with coins) and adds its periods to what the customer holds. */
    private void complete(User u, Order o, JsonObject p, long now) {
        o.status = COMPLETED;
        o.paymentMethodType = "CO";
        o.serviceInfo = periods(u.phone, p, now);
        for (Map<String, Object> period : o.serviceInfo) {
            String type = (String) period.get("type");
            Service s = held(u.phone).get(type);
            if (s == null) {
                s = new Service();
                s.type = type;
                held(u.phone).put(type, s);
            }
            s.thru = (Long) period.get("serviceThru");
            s.comment = o.name;
            s.icon = p.get("icon").getAsString();
            @SuppressWarnings("unchecked")
            List<Map<String, Object>> shipments = (List<Map<String, Object>>) period.get("CTBShipmentInfo");
            if (shipments != null) s.shipments.addAll(shipments);
        }
        refresh(u);
    }

    /** Keeps the customer's purchases (getCustomerInfo, getDeploymentInfo) to the services still running. */
    private void refresh(User u) {
        long now = System.currentTimeMillis();
        u.purchases = new ArrayList<>();
        for (Service s : held(u.phone).values()) {
            if (s.thru <= now) continue;
            Map<String, Object> p = map("type", s.type, "dateThru", s.thru, "comment", s.comment, "icon", s.icon);
            for (Map<String, Object> shipment : s.shipments) {
                if ((Long) shipment.get("shipDate") >= now) {
                    p.put("CTBShipmentInfo", shipment);
                    break;
                }
            }
            u.purchases.add(p);
        }
    }

    private Map<String, Service> held(String phone) {
        return services.computeIfAbsent(phone, k -> new LinkedHashMap<>());
    }

    private List<Map<String, Object>> history(String phone) {
        return history.computeIfAbsent(phone, k -> new ArrayList<>());
    }

    /** Notes a change of the balance, kept newest first. */
    private void log(String phone, int delta, String description, String kind, Object id, long time) {
        List<Map<String, Object>> list = history(phone);
        int at = 0;
        while (at < list.size() && (Long) list.get(at).get("time") > time) at++;
        list.add(at, map("coinDelta", delta, "description", description, "time", time,
                "contentEntityType", kind, "contentEntityId", id == null ? null : String.valueOf(id)));
    }

    // ---- helpers

    private static Map<String, Object> items(List<?> list) {
        return map("items", list);
    }

    private static <T> List<T> page(List<T> all, Call c) {
        int num = Math.max(1, number(c.param("pageNum"), 1));
        int size = Math.max(1, number(c.param("pageSize"), 20));
        int from = (int) Math.min(all.size(), (long) (num - 1) * size);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    private static int number(String s, int otherwise) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static long plusMonths(long time, int months) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        cal.add(Calendar.MONTH, months);
        return cal.getTimeInMillis();
    }
}
