// Stand-in for the app's server, which can't be had: a small working replacement on
// 127.0.0.1:7047 (both JSON interfaces and the pages the app opens), fed by data.json beside it.
// Users, check codes, bindings and suggestions are kept in memory.
package campusserver;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class CampusServer {
    public static final int PORT = 7047;
    /** Each service with its types, in the order that numbers them in resCode. */
    private static final Map<String, List<String>> TYPES = new LinkedHashMap<>();
    static {
        TYPES.put("appService", Arrays.asList("androidCheckUpdate"));
        TYPES.put("userService", Arrays.asList("checkRegistUser", "registUser", "loginUser", "getBindStudentInfo", "bindJwc"));
        TYPES.put("suggestionService", Arrays.asList("addSuggestion"));
        TYPES.put("syllabusService", Arrays.asList("getNewestSyllabusVersion", "getNewestSyllabus"));
        TYPES.put("homeBannerService", Arrays.asList("getHomeBanner"));
        TYPES.put("homeInformService", Arrays.asList("getHomeInform"));
        TYPES.put("messageService", Arrays.asList("getMessage"));
    }
    private static CampusServer running;

    private final Map<String, Object> data;
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, String> checkCodes = new HashMap<>();
    private final Map<String, String> bindings = new HashMap<>();
    /** Each suggestion as {userPhone, content}. */
    public final List<String[]> suggestions = Collections.synchronizedList(new ArrayList<String[]>());

    /** Starts the server once for this JVM; a port already bound means it is up. */
    public static synchronized CampusServer start() throws IOException {
        if (running == null) {
            CampusServer server = new CampusServer();
            HttpServer http = HttpServer.create();
            try {
                http.bind(new InetSocketAddress("127.0.0.1", PORT), 0);
            } catch (BindException e) {
                return server;
            }
            http.createContext("/", server::handle);
            http.start();
            running = server;
        }
        return running;
    }

    private CampusServer() throws IOException {
        try (InputStream in = resource("data.json")) {
            data = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8),
                    new TypeToken<Map<String, Object>>() { }.getType());
        }
        for (Map<String, String> user : this.<Map<String, String>>list("users")) {
            passwords.put(user.get("userPhone"), user.get("userPassword"));
            if (user.get("stuId") != null) bindings.put(user.get("userPhone"), user.get("stuId"));
        }
    }

    private static InputStream resource(String name) {
        return CampusServer.class.getResourceAsStream(name);
    }

    @SuppressWarnings("unchecked")
    private <T> List<T> list(String key) {
        return (List<T>) data.get(key);
    }

    @SuppressWarnings("unchecked")
    private <T> Map<String, T> map(String key) {
        return (Map<String, T>) data.get(key);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = parseForm(exchange.getRequestBody());
        try {
            if (path.equals("/appserver/jsonInterface") || path.equals("/apppush/jsonInterface")) {
                send(exchange, 200, "application/json;charset=UTF-8", new Gson().toJson(answer(form)).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/appserver/user/syllabusContent_query")) {
                send(exchange, 200, "text/html;charset=UTF-8", syllabusPage(form.get("className")).getBytes(StandardCharsets.UTF_8));
            } else {
                String file = path.equals("/appweb/updatelog/") ? "pages/updatelog.html"
                        : path.equals("/appweb/aboutus/") ? "pages/aboutus.html"
                        : path.equals("/appserver/util.jsp") ? "pages/util.html"
                        : path.matches("/images/\\w+\\.png") ? path.substring(1) : null;
                InputStream in = file == null ? null : resource(file);
                if (in == null) {
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    try (InputStream page = in) {
                        send(exchange, 200, file.endsWith(".png") ? "image/png" : "text/html;charset=UTF-8", readAll(page));
                    }
                }
            }
        } finally {
            exchange.close();
        }
    }

    /** {"resCode": SS TT RRRR, "data": [...]} for one call of the JSON interface. */
    synchronized Map<String, Object> answer(Map<String, String> form) {
        String service = form.get("service");
        String type = form.get("type");
        int s = new ArrayList<>(TYPES.keySet()).indexOf(service);
        int t = s < 0 ? -1 : TYPES.get(service).indexOf(type);
        List<Object> out = new ArrayList<>();
        String result = t < 0 ? "0002" : result(service + "." + type, form, out);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("resCode", String.format("%02d%02d", s + 1, t + 1) + result);
        answer.put("data", out);
        return answer;
    }

    private String result(String call, Map<String, String> form, List<Object> out) {
        String phone = form.get("userPhone");
        switch (call) {
            case "appService.androidCheckUpdate":
                out.add(data.get("version"));
                return "0001";
            case "homeBannerService.getHomeBanner":
                out.addAll(list("banners"));
                return "0001";
            case "homeInformService.getHomeInform":
                out.addAll(list("informs"));
                return "0001";
            case "userService.checkRegistUser":
                if (phone == null) return "0003";
                return passwords.containsKey(phone) ? "0051" : "0001";
            case "userService.registUser":
                if (phone == null || form.get("userPassword") == null) return "0003";
                passwords.put(phone, form.get("userPassword"));
                return "0001";
            case "userService.loginUser":
                if (phone == null || form.get("userPassword") == null) return "0003";
                if (!passwords.containsKey(phone)) return "0054";
                if (!passwords.get(phone).equals(form.get("userPassword"))) return "0053";
                String checkCode = UUID.randomUUID().toString().replace("-", "");
                checkCodes.put(phone, checkCode);
                Map<String, String> user = new LinkedHashMap<>();
                user.put("userPhone", phone);
                user.put("checkCode", checkCode);
                out.add(user);
                return "0001";
            default:
                return checked(call, form, phone, out);
        }
    }

    /** Calls that need the phone's current check code. */
    private String checked(String call, Map<String, String> form, String phone, List<Object> out) {
        if (phone == null || form.get("checkCode") == null) return "0003";
        if (!form.get("checkCode").equals(checkCodes.get(phone))) return "0056";
        switch (call) {
            case "userService.getBindStudentInfo":
                Map<String, Object> student = bindings.containsKey(phone) ? student(bindings.get(phone)) : null;
                if (student == null) return "0055";
                out.add(student.get("info"));
                return "0001";
            case "userService.bindJwc":
                Map<String, Object> record = student(form.get("stuId"));
                if (record == null || !record.get("password").equals(form.get("stuPwd"))) return "0103";
                bindings.put(phone, form.get("stuId"));
                return "0001";
            case "suggestionService.addSuggestion":
                if (form.get("content") == null) return "0003";
                suggestions.add(new String[]{phone, form.get("content")});
                return "0001";
            case "syllabusService.getNewestSyllabusVersion":
            case "syllabusService.getNewestSyllabus":
                Map<String, Object> syllabus = this.<Map<String, Object>>map("syllabus").get(form.get("className"));
                if (syllabus == null) return "0004";
                if (call.endsWith("Version")) {
                    out.add(syllabus.get("version"));
                } else {
                    for (Object course : (List<?>) syllabus.get("courses")) {
                        Map<String, Object> row = new LinkedHashMap<>();
                        row.put("className", form.get("className"));
                        row.putAll((Map<String, Object>) course);
                        out.add(row);
                    }
                }
                return "0001";
            case "messageService.getMessage":
                List<Object> messages = this.<List<Object>>map("messages").get(form.get("collegeName"));
                if (messages == null) return "0004";
                out.addAll(messages);
                return "0001";
            default:
                return "0002";
        }
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> student(String stuId) {
        for (Map<String, Object> record : this.<Map<String, Object>>list("students")) {
            if (((Map<String, Object>) record.get("info")).get("stuNumber").equals(stuId)) return record;
        }
        return null;
    }

    private String syllabusPage(String className) {
        StringBuilder page = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body><h3>")
                .append(escape(className)).append("</h3><table>");
        Map<String, Object> syllabus = className == null ? null : this.<Map<String, Object>>map("syllabus").get(className);
        if (syllabus != null) {
            for (Object course : (List<?>) syllabus.get("courses")) {
                Map<?, ?> c = (Map<?, ?>) course;
                page.append("<tr><td>星期").append(number(c.get("courseWeekDay"))).append("</td><td>")
                        .append(number(c.get("courseFrom"))).append('-').append(number(c.get("courseTo")))
                        .append("节</td><td>").append(escape((String) c.get("courseName"))).append("</td><td>")
                        .append(escape((String) c.get("coursePlace"))).append("</td><td>")
                        .append(escape((String) c.get("courseTeacher"))).append("</td></tr>");
            }
        }
        return page.append("</table></body></html>").toString();
    }

    private static int number(Object value) {
        return ((Number) value).intValue();
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static Map<String, String> parseForm(InputStream body) throws IOException {
        Map<String, String> form = new HashMap<>();
        String text = new String(readAll(body), StandardCharsets.UTF_8);
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
