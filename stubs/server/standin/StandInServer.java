// Stand-in for the game server, the channel service, the IP lookup and the image hosts that the code names
// (not to be had; a game's server is not rebuilt). HTTPS on 127.0.0.1:443 with the build's key pair
// (target/standin.p12) and HTTP on 127.0.0.1:80; stubs/hosts points those names here. It answers each
// request from its own form fields, in the JSON that the callers read.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {
    public static final String BASE_URL = "https://api.gamesdk.example";
    private static HttpServer http;
    private static HttpsServer https;

    public static synchronized void start() throws Exception {
        if (http != null) {
            return;
        }
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("target/standin.p12")) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        // The default provider, as the client's (Conscrypt under Robolectric): a JDK server resets its handshakes.
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", StandInServer::handle);
        https.setExecutor(Executors.newCachedThreadPool());
        https.start();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        http.createContext("/", StandInServer::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
    }

    public static synchronized void stop() {
        if (http != null) {
            http.stop(0);
            https.stop(0);
            http = null;
            https = null;
        }
    }

    private static void handle(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> form = form(exchange.getRequestBody());
            if (path.endsWith(".png")) {
                // Float buttons by name; backgrounds (bg_l_x, bg_h_x, <game>/bg_x) as bg_x.
                String name = path.substring(path.lastIndexOf('/') + 1).replaceFirst("^bg_[lh]_", "bg_");
                Path file = Paths.get("stubs/images", name);
                if (Files.exists(file)) {
                    send(exchange, 200, Files.readAllBytes(file));
                } else {
                    send(exchange, 404, new byte[0]);
                }
                return;
            }
            JSONObject answer = new JSONObject();
            String token = form.get("token");
            boolean hasToken = token != null && !token.isEmpty() && !token.equals("null");
            switch (path) {
                case "/channel/geturl":
                    if (isEmpty(form.get("app_id"))) {
                        answer.put("status", 101).put("msg", "app_id 缺失");
                    } else {
                        answer.put("status", 100).put("msg", "ok").put("base_url", BASE_URL)
                                .put("sdk_url", BASE_URL).put("down_url", BASE_URL + "/down");
                    }
                    break;
                case "/v8/user/uprole":
                case "/v8/user/logout":
                    if (hasToken) {
                        answer.put("code", 200).put("msg", path.endsWith("logout") ? "已登出" : "角色上报成功")
                                .put("data", form.containsKey("role-role_id") ? form.get("role-role_id") : "");
                    } else {
                        answer.put("code", 401).put("msg", "token 无效").put("data", "");
                    }
                    break;
                case "/v8/user/logintime":
                    // Stand-in of the trial check: it always refuses a well-formed heartbeat.
                    if (hasToken && !isEmpty(form.get("q_id"))) {
                        answer.put("code", 4000).put("title", "试玩结束").put("msg", "试玩时间已到，请下载完整版");
                    } else {
                        answer.put("code", 400).put("msg", "参数缺失");
                    }
                    break;
                case "/channel/get_agent_id":
                    String agent = "";
                    if ("true".equals(form.get("is_juliang")) && isNumber(form.get("juliang_id"))) {
                        agent = form.get("juliang_id");
                    } else if ("true".equals(form.get("is_kuaishou")) && isNumber(form.get("kuaishou_id"))) {
                        agent = form.get("kuaishou_id");
                    }
                    answer.put("code", 200).put("msg", "ok").put("data", agent);
                    break;
                case "/cityjson":
                    String ip = exchange.getRemoteAddress().getAddress().getHostAddress();
                    send(exchange, 200, ("var returnCitySN = {\"cip\": \"" + ip + "\"};").getBytes(StandardCharsets.UTF_8));
                    return;
                default:
                    send(exchange, 404, "{\"msg\":\"not found\"}".getBytes(StandardCharsets.UTF_8));
                    return;
            }
            send(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            exchange.close();
        }
    }

    private static Map<String, String> form(InputStream body) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = body.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        Map<String, String> fields = new HashMap<>();
        for (String pair : bytes.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return fields;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static boolean isNumber(String s) {
        return !isEmpty(s) && s.chars().allMatch(Character::isDigit);
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws Exception {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
