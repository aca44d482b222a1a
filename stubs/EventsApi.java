/*
 * Stand-in for the events API that the app calls at /api.php on events.example,
 * eventsite.example, obteto.com and www.obteto.com (stubs/hosts points them here). It answers
 * from the events and users of a data file, on 127.0.0.1 port 80:
 *
 *   java stubs/EventsApi.java [data.xml]      (default stubs/events.xml)
 *
 * The data file holds <event> elements (id, title, fromdate, todate, fromtime, totime,
 * attendance, fees, location, geotag, email, phone, link, description, submitter; featured="yes"
 * marks a featured one) and <user> elements (id, name, score, registered, website, description).
 * It is read again on every call. Reports are printed, one line each.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * main serves /api.php by handing each exchange to answer, which turns a thrown exception into a
 * 500 reply and always closes the exchange. answer merges the query and body fields, with body
 * fields winning on a clash, and takes var from a header when no field has it. An empty com gets
 * "OK", and report echoes its fields. For other calls the data file is parsed and the reply is
 * built as XML: user_details gives the matching user renamed to <details>, and select turns com
 * into an event filter (null, giving 400, for an unknown com). The matching events go into
 * <events>, and a lone NO RESULT event is added when none match.
 */
public class EventsApi {
    public static void main(String[] args) throws IOException {
        File data = new File(args.length > 0 ? args[0] : "stubs/events.xml");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/api.php", exchange -> {
            try {
                answer(exchange, data);
            } catch (Exception e) {
                e.printStackTrace();
                send(exchange, 500, "text/plain", "stand-in failed: " + e);
            } finally {
                exchange.close();
            }
        });
        server.start();
        System.out.println("events API stand-in on http://127.0.0.1:80/api.php, data " + data);
    }

    static void answer(HttpExchange exchange, File data) throws Exception {
        Map<String, String> q = fields(exchange.getRequestURI().getRawQuery());
        q.putAll(fields(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        String com = q.getOrDefault("com", "");
        String var = q.getOrDefault("var", exchange.getRequestHeaders().getFirst("var"));
        if (com.isEmpty()) { // the app's check that the server is up
            send(exchange, 200, "text/plain", "OK");
            return;
        }
        if (com.equals("report")) {
            String email = q.getOrDefault("liame", exchange.getRequestHeaders().getFirst("liame"));
            // a reason sent as a header has its spaces written as %20
            String reason = q.containsKey("reason") ? q.get("reason") : String.valueOf(exchange.getRequestHeaders().getFirst("reason")).replace("%20", " ");
            String report = "report of " + var + " from " + email + ": " + reason;
            System.out.println(report);
            send(exchange, 200, "text/plain", "Recorded " + report);
            return;
        }
        Document db = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(data);
        Document out = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        if (com.equals("user_details")) {
            Element user = first(db, "user", e -> value(e, "id").equals(var));
            out.appendChild(user == null ? out.createElement("details") : out.renameNode(out.importNode(user, true), null, "details"));
            send(exchange, 200, "text/xml; charset=UTF-8", xml(out));
            return;
        }
        Predicate<Element> wanted = select(com, var);
        if (wanted == null) {
            send(exchange, 400, "text/plain", "unknown com " + com);
            return;
        }
        Element root = out.createElement("events");
        out.appendChild(root);
        NodeList events = db.getElementsByTagName("event");
        for (int i = 0; i < events.getLength(); i++) {
            if (wanted.test((Element) events.item(i))) {
                root.appendChild(out.importNode(events.item(i), true));
            }
        }
        if (!root.hasChildNodes()) {
            Element none = out.createElement("event");
            Element title = out.createElement("title");
            title.setTextContent("NO RESULT");
            none.appendChild(title);
            root.appendChild(none);
        }
        send(exchange, 200, "text/xml; charset=UTF-8", xml(out));
    }

    /** Which events a call asks for, or null for a call that this API doesn't know. */
    static Predicate<Element> select(String com, String var) {
        LocalDate today = LocalDate.now();
        switch (com) {
            case "today":
                return during(today, today);
            case "thisweek":
                LocalDate monday = today.with(DayOfWeek.MONDAY);
                return during(monday, monday.plusDays(6));
            case "thismonth":
                return during(today.withDayOfMonth(1), today.withDayOfMonth(today.lengthOfMonth()));
            case "month":
                YearMonth month = YearMonth.parse(var, DateTimeFormatter.ofPattern("yyyyMM"));
                return during(month.atDay(1), month.atEndOfMonth());
            case "year":
                int year = Integer.parseInt(var);
                return during(LocalDate.of(year, 1, 1), LocalDate.of(year, 12, 31));
            case "featured":
                return e -> e.getAttribute("featured").equals("yes");
            case "search":
                String text = var.toLowerCase();
                return e -> (value(e, "title") + "\n" + value(e, "description")).toLowerCase().contains(text);
            case "user_events":
                return e -> value(e, "submitter").equals(var);
            case "event":
                return e -> value(e, "id").equals(var);
            default:
                return null;
        }
    }

    /** Events whose fromdate..todate overlaps first..last. */
    static Predicate<Element> during(LocalDate first, LocalDate last) {
        return e -> !LocalDate.parse(value(e, "fromdate")).isAfter(last) && !LocalDate.parse(value(e, "todate")).isBefore(first);
    }

    static Element first(Document db, String tag, Predicate<Element> wanted) {
        NodeList nodes = db.getElementsByTagName(tag);
        for (int i = 0; i < nodes.getLength(); i++) {
            if (wanted.test((Element) nodes.item(i))) {
                return (Element) nodes.item(i);
            }
        }
        return null;
    }

    static String value(Element e, String tag) {
        NodeList nodes = e.getElementsByTagName(tag);
        return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
    }

    static Map<String, String> fields(String encoded) {
        Map<String, String> fields = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                fields.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    static String xml(Node doc) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(bytes));
        return bytes.toString(StandardCharsets.UTF_8);
    }

    static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }
}
