/*
 * Stand-in for the app's two servers, appointments.example and clinic-portal.example, which can't
 * be had here. It serves every endpoint that the app calls over HTTPS on 127.0.0.1:443, from
 * data.properties beside it, and keeps what it is sent (statuses, comments, referrals, pictures)
 * for as long as it runs. JDK only. The tests start it with StubServer.start(); stubs/hosts and
 * the build's certificate (see pom.xml) point the two names at it.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.StringJoiner;
import java.util.TreeSet;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {
    private static final Properties data = new Properties();
    private static HttpsServer server;

    /** Starts the server once; a second start, or one in another class loader, finds it running. */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        try (InputStream in = new FileInputStream(System.getProperty("stub.data"))) {
            data.load(in);
        }
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        try {
            server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        } catch (BindException running) {
            return;
        }
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/APPOINTMENT/ECHS/", StubServer::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** What the server holds under a key of data.properties, as the app's requests left it. */
    public static String stored(String key) {
        synchronized (data) {
            return data.getProperty(key);
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String path = exchange.getRequestURI().getPath();
        Map<String, Object> reply;
        synchronized (data) {
            reply = answer(path.substring(path.lastIndexOf('/') + 1), body);
        }
        byte[] bytes = (reply == null ? "" : json(reply)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(reply == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, Object> answer(String endpoint, String body) {
        Map<String, String> form = endpoint.equals("updateProfilePic") ? jsonStrings(body) : form(body);
        String id = form.getOrDefault("id", "");
        switch (endpoint) {
            case "getAppointmentList":
                if (!isDoctor(id)) {
                    return failure("No doctor with id " + id);
                }
                List<Map<String, String>> appointments = rows("appointment", "appointmentid", "doctor", id);
                for (Map<String, String> appointment : appointments) {
                    String day = appointment.get("day");
                    appointment.put("date", day.isEmpty() ? "" : LocalDate.now().plusDays(Long.parseLong(day))
                            .format(DateTimeFormatter.ofPattern("dd-MMM-yyyy", Locale.ENGLISH)));
                }
                return success("Appointments", appointments);
            case "setAppointmentStatus":
                String appointmentId = form.getOrDefault("appointmentid", "");
                if (!id.equals(data.getProperty("appointment." + appointmentId + ".doctor"))) {
                    return failure("No appointment " + appointmentId + " for doctor " + id);
                }
                for (String field : new String[]{"status", "comments", "hospital_id", "ismh"}) {
                    data.setProperty("appointment." + appointmentId + "." + field, form.getOrDefault(field, ""));
                }
                return success("Appointment " + form.get("status"), null);
            case "getUserProfile":
                if (!isDoctor(id)) {
                    return failure("No doctor with id " + id);
                }
                Map<String, String> profile = rows("doctor", "id", "id", id).get(0);
                profile.remove("txtprofilepic");
                return success("Profile", profile);
            case "getUserProfile_Pic":
                String picture = data.getProperty("doctor." + id + ".txtprofilepic");
                if (!isDoctor(id) || picture == null) {
                    return failure("No profile picture for id " + id);
                }
                Map<String, String> content = new HashMap<>();
                content.put("txtprofilepic", picture);
                return success("Profile picture", content);
            case "updateProfilePic":
                if (!isDoctor(id) || !form.containsKey("base64")) {
                    return failure("No doctor with id " + id);
                }
                data.setProperty("doctor." + id + ".txtprofilepic", form.get("base64"));
                return success("updated", null);
            case "citiesList":
                return success("Cities", rows("city", "id", null, null));
            case "getMHList":
                return success("Polyclinics", rows("polyclinic", "pk_intpolyclinicid", "ismh", form.get("ismh")));
            case "empanelListByCity":
                return success("Empanelled hospitals", rows("empanel", "serno", "city", form.get("city")));
            default:
                return null;
        }
    }

    private static boolean isDoctor(String id) {
        return data.getProperty("doctor." + id + ".doc_name") != null;
    }

    /** The records of a kind, by id, whose field has the value (all when field is null). */
    private static List<Map<String, String>> rows(String kind, String idKey, String field, String value) {
        TreeSet<Integer> ids = new TreeSet<>();
        for (String key : data.stringPropertyNames()) {
            String[] parts = key.split("\\.", 3);
            if (parts[0].equals(kind)) {
                ids.add(Integer.parseInt(parts[1]));
            }
        }
        List<Map<String, String>> rows = new ArrayList<>();
        for (int id : ids) {
            Map<String, String> row = new HashMap<>();
            row.put(idKey, String.valueOf(id));
            for (String key : data.stringPropertyNames()) {
                if (key.startsWith(kind + "." + id + ".")) {
                    row.put(key.substring((kind + "." + id + ".").length()), data.getProperty(key));
                }
            }
            if (field == null || String.valueOf(row.get(field)).equals(value)) {
                rows.add(row);
            }
        }
        return rows;
    }

    private static Map<String, Object> success(String message, Object content) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("status", "Success");
        reply.put("message", message);
        if (content != null) {
            reply.put("content", content);
        }
        return reply;
    }

    private static Map<String, Object> failure(String message) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("status", "Failure");
        reply.put("message", message);
        return reply;
    }

    /** Form fields, as the app's form posts send them. */
    private static Map<String, String> form(String body) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            int equals = pair.indexOf('=');
            if (equals >= 0) {
                fields.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    /** The string members of a JSON body at any depth, by name; enough for the picture upload. */
    private static Map<String, String> jsonStrings(String body) {
        Map<String, String> fields = new HashMap<>();
        Matcher matcher = Pattern.compile("\"(\\w+)\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(body);
        while (matcher.find()) {
            fields.put(matcher.group(1), matcher.group(2).replace("\\n", "\n").replace("\\r", "\r")
                    .replace("\\/", "/").replace("\\\"", "\"").replace("\\\\", "\\"));
        }
        return fields;
    }

    private static String json(Object value) {
        if (value instanceof Map) {
            StringJoiner members = new StringJoiner(",", "{", "}");
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                members.add(json(entry.getKey()) + ":" + json(entry.getValue()));
            }
            return members.toString();
        }
        if (value instanceof List) {
            StringJoiner items = new StringJoiner(",", "[", "]");
            for (Object item : (List<?>) value) {
                items.add(json(item));
            }
            return items.toString();
        }
        return "\"" + String.valueOf(value).replace("\\", "\\\\").replace("\"", "\\\"")
                .replace("\n", "\\n").replace("\r", "\\r") + "\"";
    }
}
