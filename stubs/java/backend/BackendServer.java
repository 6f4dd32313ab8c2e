/*
 * Stand-in for the app's HTTPS backend, which can't be had here. It answers every path the app
 * calls on its four hosts (eventsapp.example/eventsapp/, invites.example/app/, api.example/app/,
 * expenses-server.example/eventsapp/; no path is shared between two hosts, so the Host header is
 * not read). The data is read from a JSON data file at start and kept in memory; every answer is
 * computed from it and every change the app sends is kept for the run. Any other path answers 404.
 *
 * It serves HTTPS with the self-signed certificate in stubs/backend.p12 (made for this stand-in;
 * it names the four hosts and holds the same certificate as a trusted entry, so a JVM given it
 * as its trust store trusts the stand-in and nothing else).
 *
 * Run (port 443, on 127.0.0.1; the JDK hosts file stubs/hosts points the four names there):
 *     mvn -B -q exec:java -Dexec.mainClass=backend.BackendServer -Dexec.args=stubs/data.json
 * or, with the Gson jar at hand:
 *     java -cp gson-2.8.5.jar stubs/java/backend/BackendServer.java stubs/data.json
 * Tests call start(port, dataFile) and stop the returned server when done.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonNull;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackendServer implements HttpHandler {

    // The data file's records. Every value is a string, as the app reads them.
    static class User { String id, name, number, token; }
    static class Event { String id, admin, title, description, address, type, date, time, enddate, budget; }
    static class Place { String event, user, accepted; }
    static class Invitee { String id, event, name, number, going, plus_allowed, plus, male, female, kids; }
    static class Task { String id, event, title, description, completed, assigned; }
    static class Expense { String id, event, title, item, category, quantity, cost, bought, type; }
    static class Data {
        List<User> users = new ArrayList<>();
        List<Event> events = new ArrayList<>();
        List<Place> team = new ArrayList<>();
        List<Invitee> invitees = new ArrayList<>();
        List<Task> tasks = new ArrayList<>();
        List<Expense> expenses = new ArrayList<>();
    }

    private final Gson gson = new Gson();
    private final Data data;
    private int multicastId = 0;

    BackendServer(Data data) {
        this.data = data;
    }

    public static HttpServer start(int port, String dataFile) throws IOException {
        Data data;
        try (Reader in = new InputStreamReader(Files.newInputStream(Paths.get(dataFile)), StandardCharsets.UTF_8)) {
            data = new Gson().fromJson(in, Data.class);
        }
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls()));
        server.createContext("/", new BackendServer(data));
        server.start();
        return server;
    }

    public static SSLContext tls() throws IOException {
        char[] password = "backend-stand-in".toCharArray();
        try (java.io.InputStream in = Files.newInputStream(Paths.get("stubs/backend.p12"))) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, password);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, password);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
            return tls;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        String dataFile = args.length > 0 ? args[0] : "stubs/data.json";
        start(443, dataFile);
        System.out.println("Backend stand-in listening on https://127.0.0.1:443/ with data from " + dataFile);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
        Object answer = answer(exchange.getRequestURI().getPath(), q);
        byte[] body = (answer == null ? "Not found" : gson.toJson(answer)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type",
                (answer == null ? "text/plain" : "application/json") + "; charset=utf-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return q;
    }

    /** The answer for a path, or null for a path the backend does not have. */
    private Object answer(String path, Map<String, String> q) {
        switch (path) {
            // http://eventsapp.example/eventsapp/ (Retrofit)
            case "/eventsapp/getname.php": return getName(q);
            case "/eventsapp/updatetoken.php": return updateToken(q);
            case "/eventsapp/searchuser.php": return searchUser(q);
            case "/eventsapp/checkinvites.php": return checkInvites(q);
            case "/eventsapp/updateinvite.php": return updateInvite(q);
            case "/eventsapp/addteammember.php": return addTeamMember(q);
            case "/eventsapp/fetchteammembers.php": return fetchTeamMembers(q);
            case "/eventsapp/addinvitee.php": return addInvitee(q);
            case "/eventsapp/fetchinviteesv2.php": return fetchInvitees(q);
            case "/eventsapp/notificationtoone.php": return notifyOne(q);
            case "/eventsapp/addevent.php": return addEvent(q);
            case "/eventsapp/updateevent.php": return updateEvent(q);
            case "/eventsapp/deleteevent.php": return deleteEvent(q);
            case "/eventsapp/deletecategory.php": return deleteCategory(q);
            // http://invites.example/app/ (Volley)
            case "/app/fetchtotalinvitee.php": return fetchTotalInvitee(q);
            // http://api.example/app/ (Volley)
            case "/app/fetchpendingtasks.php": return fetchTasks(q, "n");
            case "/app/fetchcompletedtasks.php": return fetchTasks(q, "y");
            case "/app/fetcheventswithme.php": return fetchEventsWithMe(q);
            case "/app/fetchmyevents.php": return fetchMyEvents(q);
            // http://expenses-server.example/eventsapp/ (Volley)
            case "/eventsapp/addexpense.php": return addExpense(q);
            case "/eventsapp/updateexpense.php": return updateExpense(q);
            case "/eventsapp/deleteexpense.php": return deleteExpense(q);
            case "/eventsapp/fetchexpense.php": return fetchExpense(q);
            case "/eventsapp/fetchexpenses.php": return fetchExpenses(q);
            default: return null;
        }
    }

    // ---- answers ----

    private Object getName(Map<String, String> q) {
        User u = user(q.get("id"));
        return u == null ? status("not found") : obj("name", u.name);
    }

    private Object updateToken(Map<String, String> q) {
        for (User u : data.users) {
            if (u.number.equals(q.get("number"))) {
                u.token = q.get("token");
                return status("success");
            }
        }
        return status("not found");
    }

    private Object searchUser(Map<String, String> q) {
        for (User u : data.users) {
            if (u.number.equals(q.get("number"))) return obj("status", "exist", "id", u.id);
        }
        return status("not found");
    }

    private Object checkInvites(Map<String, String> q) {
        List<Object> list = new ArrayList<>();
        for (Place p : data.team) {
            Event e = event(p.event);
            if (p.user.equals(q.get("memberid")) && p.accepted.equals("p") && e != null) {
                list.add(obj("type", e.type, "eventname", e.title, "startdate", e.date,
                        "starttime", e.time, "admin", name(e.admin), "eventid", e.id));
            }
        }
        // The app reads a null body as "no pending invites".
        return list.isEmpty() ? JsonNull.INSTANCE : list;
    }

    private Object updateInvite(Map<String, String> q) {
        Place p = place(q.get("eventid"), q.get("memberid"));
        if (p == null) return status("not found");
        p.accepted = q.get("response");
        return status("success");
    }

    private Object addTeamMember(Map<String, String> q) {
        String eventId = q.get("eventid"), userId = q.get("number");
        if (event(eventId) == null || user(userId) == null) return status("not found");
        if (place(eventId, userId) != null) return status("duplicate");
        Place p = new Place();
        p.event = eventId;
        p.user = userId;
        p.accepted = "p";
        data.team.add(p);
        return status("success");
    }

    private Object fetchTeamMembers(Map<String, String> q) {
        List<Object> list = new ArrayList<>();
        for (Place p : data.team) {
            User u = user(p.user);
            if (p.event.equals(q.get("eventid")) && u != null) {
                list.add(obj("name", u.name, "number", u.number, "accepted", p.accepted));
            }
        }
        return list;
    }

    private Object addInvitee(Map<String, String> q) {
        List<Object> list = new ArrayList<>();
        for (String entry : q.get("array").split(",")) {
            // "name-number-count": the name may hold '-', so only the last two '-' split.
            String[] s = entry.split("-(?=[^-]*-?[^-]*$)");
            Invitee i = new Invitee();
            i.id = nextId(data.invitees, r -> r.id);
            i.event = q.get("eventid");
            i.name = s[0];
            i.number = s[1];
            i.going = "pending";
            i.plus_allowed = s[2];
            i.plus = "0";
            i.male = "0";
            i.female = "0";
            i.kids = "0";
            data.invitees.add(i);
            list.add(obj("id", i.id));
        }
        return list;
    }

    private Object fetchInvitees(Map<String, String> q) {
        List<Object> list = new ArrayList<>();
        for (Invitee i : data.invitees) {
            if (i.event.equals(q.get("eventid"))) {
                list.add(obj("id", i.id, "name", i.name, "number", i.number, "going", i.going,
                        "plus", i.plus, "plus_allowed", i.plus_allowed,
                        "male", i.male, "female", i.female, "kids", i.kids));
            }
        }
        // The app reads a first entry named "null" as "no invitees".
        if (list.isEmpty()) list.add(obj("name", "null"));
        return list;
    }

    /**
     * Unlike Firebase Cloud Messaging's legacy send API, which tries to deliver the message and
     * gives its counts as numbers, this sends nothing and returns strings; success is "1" only
     * when the user is found and has a non-empty stored token, and multicast_id only counts the
     * calls made in this run.
     */
    private Object notifyOne(Map<String, String> q) {
        User u = user(q.get("userid"));
        boolean sent = u != null && u.token != null && !u.token.isEmpty();
        multicastId++;
        return obj("multicast_id", String.valueOf(multicastId), "success", sent ? "1" : "0",
                "failure", sent ? "0" : "1", "canonical_ids", "0");
    }

    // Start and end come as "date time", e.g. "2030 - 03 - 07 09 : 05"; the time may be empty.
    private static final Pattern DATE_TIME = Pattern.compile("(\\S+ - \\S+ - \\S+) ?(.*)");

    private Object addEvent(Map<String, String> q) {
        if (user(q.get("userid")) == null) return status("not found");
        Event e = new Event();
        e.id = nextId(data.events, r -> r.id);
        e.admin = q.get("userid");
        fillEvent(e, q);
        data.events.add(e);
        return status("success");
    }

    private Object updateEvent(Map<String, String> q) {
        Event e = event(q.get("eventid"));
        if (e == null) return status("not found");
        fillEvent(e, q);
        return status("success");
    }

    private void fillEvent(Event e, Map<String, String> q) {
        e.title = q.get("eventname");
        e.type = q.get("type");
        e.description = q.get("description");
        e.address = q.get("address");
        Matcher start = DATE_TIME.matcher(q.get("startdate"));
        if (start.matches()) {
            e.date = start.group(1);
            e.time = start.group(2).trim();
        } else {
            e.date = q.get("startdate").trim();
            e.time = "";
        }
        e.enddate = q.get("enddate");
        e.budget = q.get("budget");
    }

    private Object deleteEvent(Map<String, String> q) {
        final Event e = event(q.get("eventid"));
        if (e == null) return status("not found");
        if (!e.admin.equals(q.get("userid"))) return status("denied");
        data.events.remove(e);
        data.team.removeIf(p -> p.event.equals(e.id));
        data.invitees.removeIf(i -> i.event.equals(e.id));
        data.tasks.removeIf(t -> t.event.equals(e.id));
        data.expenses.removeIf(x -> x.event.equals(e.id));
        return status("success");
    }

    private Object deleteCategory(Map<String, String> q) {
        boolean removed = data.expenses.removeIf(
                x -> x.event.equals(q.get("eventid")) && x.title.equals(q.get("title")));
        return status(removed ? "success" : "not found");
    }

    private Object fetchTotalInvitee(Map<String, String> q) {
        int male = 0, female = 0, kids = 0;
        for (Invitee i : data.invitees) {
            if (i.event.equals(q.get("eventid")) && i.going.equals("going")) {
                male += Integer.parseInt(i.male);
                female += Integer.parseInt(i.female);
                kids += Integer.parseInt(i.kids);
            }
        }
        return wrap(obj("male", String.valueOf(male), "female", String.valueOf(female),
                "kids", String.valueOf(kids)));
    }

    private Object fetchTasks(Map<String, String> q, String completed) {
        List<Object> list = new ArrayList<>();
        for (Task t : data.tasks) {
            if (t.event.equals(q.get("eventid")) && t.completed.equals(completed)) {
                list.add(obj("title", t.title, "description", t.description, "task_id", t.id,
                        "completetd", t.completed, "assigned_to", name(t.assigned)));
            }
        }
        return wrapList(list);
    }

    private Object fetchEventsWithMe(Map<String, String> q) {
        List<Object> list = new ArrayList<>();
        for (Event e : data.events) {
            Place p = place(e.id, q.get("userid"));
            if (p != null && p.accepted.equals("y")) list.add(eventRow(e));
        }
        return wrapList(list);
    }

    private Object fetchMyEvents(Map<String, String> q) {
        List<Object> list = new ArrayList<>();
        for (Event e : data.events) {
            if (e.admin.equals(q.get("userid"))) list.add(eventRow(e));
        }
        return wrapList(list);
    }

    private Map<String, String> eventRow(Event e) {
        int invitees = 0, tasks = 0, shopping = 0;
        for (Invitee i : data.invitees) if (i.event.equals(e.id)) invitees++;
        for (Task t : data.tasks) if (t.event.equals(e.id)) tasks++;
        for (Expense x : data.expenses) if (x.event.equals(e.id) && x.type.equals("shop")) shopping++;
        return obj("event_id", e.id, "title", e.title, "description", e.description,
                "address", e.address, "date", e.date, "time", e.time, "type", e.type,
                "budget", e.budget, "admin", name(e.admin), "invitee", String.valueOf(invitees),
                "tasks", String.valueOf(tasks), "shopping_item", String.valueOf(shopping));
    }

    private Object addExpense(Map<String, String> q) {
        if (event(q.get("eventid")) == null) return status("not found");
        Expense x = new Expense();
        x.id = nextId(data.expenses, r -> r.id);
        fillExpense(x, q);
        data.expenses.add(x);
        return status("success");
    }

    private Object updateExpense(Map<String, String> q) {
        Expense x = expense(q.get("id"));
        if (x == null) return status("not found");
        fillExpense(x, q);
        return status("success");
    }

    private void fillExpense(Expense x, Map<String, String> q) {
        x.event = q.get("eventid");
        x.title = q.get("title");
        x.item = q.get("item");
        x.category = q.get("category");
        x.quantity = q.get("quantity");
        x.cost = q.get("cost");
        x.bought = q.get("bought");
        x.type = q.get("type");
    }

    private Object deleteExpense(Map<String, String> q) {
        Expense x = expense(q.get("id"));
        if (x == null) return status("not found");
        data.expenses.remove(x);
        return status("success");
    }

    private Object fetchExpense(Map<String, String> q) {
        List<Object> list = new ArrayList<>();
        Expense x = expense(q.get("id"));
        if (x != null) {
            list.add(obj("category", x.category, "cost", x.cost, "item", x.item,
                    "brought", x.bought, "quantity", x.quantity, "title", x.title));
        }
        return wrapList(list);
    }

    private Object fetchExpenses(Map<String, String> q) {
        List<Object> list = new ArrayList<>();
        for (Expense x : data.expenses) {
            if (x.event.equals(q.get("eventid")) && (q.get("type") == null || x.type.equals(q.get("type")))) {
                list.add(obj("id", x.id, "title", x.title, "item", x.item, "category", x.category,
                        "quantity", x.quantity, "cost", x.cost, "brought", x.bought));
            }
        }
        return wrapList(list);
    }

    // ---- look-ups and JSON helpers ----

    private User user(String id) {
        for (User u : data.users) if (u.id.equals(id)) return u;
        return null;
    }

    private String name(String userId) {
        User u = user(userId);
        return u == null ? "" : u.name;
    }

    private Event event(String id) {
        for (Event e : data.events) if (e.id.equals(id)) return e;
        return null;
    }

    private Place place(String eventId, String userId) {
        for (Place p : data.team) if (p.event.equals(eventId) && p.user.equals(userId)) return p;
        return null;
    }

    private Expense expense(String id) {
        for (Expense x : data.expenses) if (x.id.equals(id)) return x;
        return null;
    }

    /** One more than the highest id among the records. */
    private static <T> String nextId(List<T> records, Function<T, String> id) {
        int max = 0;
        for (T r : records) max = Math.max(max, Integer.parseInt(id.apply(r)));
        return String.valueOf(max + 1);
    }

    private static Map<String, String> obj(String... keysAndValues) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put(keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    private static Map<String, String> status(String status) {
        return obj("status", status);
    }

    private static Map<String, Object> wrapList(List<Object> list) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("data", list);
        return m;
    }

    private static Map<String, Object> wrap(Object row) {
        List<Object> list = new ArrayList<>();
        list.add(row);
        return wrapList(list);
    }
}
