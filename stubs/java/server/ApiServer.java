package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Stand-in for the app's server: a small plain-HTTP server for the API under /api/v1/ that
 * ClientService, AlarmService and GroupService call, for local runs and tests. It keeps clients
 * and group memberships in memory and answers from them; the groups and their first members are
 * read from a JSON file at start. Each request is logged to stdout as "method path status".
 * <p>
 * Run: {@code java -cp target/classes:<gson jar> server.ApiServer [groupsFile] [port]}
 * (defaults stubs/groups.json and 5000, on 127.0.0.1).
 */
public class ApiServer {

    private static final String PREFIX = "/api/v1/";

    /**
     * A registered client and what it has sent.
     */
    public static class Client {
        public volatile String token;
        public volatile boolean active;
        /** The last phone status, from activation or statusack. */
        public volatile JsonObject status;
        public final List<Integer> alarmAcks = new CopyOnWriteArrayList<>();
        /** Each response as "AlarmNumber:Response", e.g. "12:ACCEPTED". */
        public final List<String> responses = new CopyOnWriteArrayList<>();
    }

    /**
     * The request body fields this server reads, by their JSON names.
     */
    private static class In {
        String TokenId;
        int AlarmNumber;
        String Response;
        String groupId;
        boolean isMember;
    }

    /** Registered clients by uid. */
    public final Map<String, Client> clients = new ConcurrentHashMap<>();

    /** Member numbers by group id, in file order. */
    public final Map<String, Set<String>> groups = new LinkedHashMap<>();

    private final Gson gson = new Gson();
    private final HttpServer server;

    public ApiServer(String host, int port, Path groupsFile) throws IOException {
        String json = new String(Files.readAllBytes(groupsFile), StandardCharsets.UTF_8);
        for (JsonElement element : gson.fromJson(json, JsonArray.class)) {
            JsonObject group = element.getAsJsonObject();
            Set<String> members = new CopyOnWriteArraySet<>();
            for (JsonElement member : group.getAsJsonArray("members")) {
                members.add(member.getAsJsonObject().get("memberNo").getAsString());
            }
            groups.put(group.get("groupId").getAsString(), members);
        }
        server = HttpServer.create(new InetSocketAddress(host, port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String[] parts = path.startsWith(PREFIX) ? path.substring(PREFIX.length()).split("/") : new String[0];
        JsonElement body = method.equals("POST") ? gson.fromJson(new InputStreamReader(
                exchange.getRequestBody(), StandardCharsets.UTF_8), JsonElement.class) : null;
        int status = 404;
        String reply = null;

        if (parts.length == 3 && parts[0].equals("clients")) {
            Client client = clients.get(parts[1]);
            String action = method + " " + parts[2];
            if (action.equals("POST registration")) {
                clients.computeIfAbsent(parts[1], uid -> new Client()).token = gson.fromJson(body, In.class).TokenId;
                status = 200;
            } else if (client != null) {
                status = 200;
                switch (action) {
                    case "POST activation":
                        client.status = body.getAsJsonObject();
                        client.active = true;
                        break;
                    case "DELETE activation":
                        client.active = false;
                        break;
                    case "POST statusack":
                        client.status = body.getAsJsonObject();
                        break;
                    case "POST alarmack":
                        client.alarmAcks.add(gson.fromJson(body, In.class).AlarmNumber);
                        break;
                    case "POST response":
                        In in = gson.fromJson(body, In.class);
                        client.responses.add(in.AlarmNumber + ":" + in.Response);
                        break;
                    default:
                        status = 404;
                }
            }
        } else if (parts.length == 2 && parts[0].equals("groups") && method.equals("GET")) {
            JsonArray array = new JsonArray();
            for (Map.Entry<String, Set<String>> entry : groups.entrySet()) {
                JsonObject group = new JsonObject();
                group.addProperty("groupId", entry.getKey());
                group.addProperty("isMember", entry.getValue().contains(parts[1]));
                JsonArray members = new JsonArray();
                for (String memberNo : entry.getValue()) {
                    JsonObject member = new JsonObject();
                    member.addProperty("memberNo", memberNo);
                    members.add(member);
                }
                group.add("members", members);
                array.add(group);
            }
            reply = array.toString();
            status = 200;
        } else if (parts.length == 3 && parts[0].equals("groups") && parts[1].equals("subscribe")
                && method.equals("POST")) {
            // Groups the server does not know are skipped.
            for (In in : gson.fromJson(body, In[].class)) {
                Set<String> members = groups.get(in.groupId);
                if (members != null && in.isMember) {
                    members.add(parts[2]);
                } else if (members != null) {
                    members.remove(parts[2]);
                }
            }
            status = 200;
        }

        System.out.println(method + " " + path + " " + status);
        if (reply == null) {
            exchange.sendResponseHeaders(status, -1);
        } else {
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        Path groupsFile = Paths.get(args.length > 0 ? args[0] : "stubs/groups.json");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 5000;
        new ApiServer("127.0.0.1", port, groupsFile).start();
        System.out.println("ApiServer listening on http://127.0.0.1:" + port + PREFIX);
    }
}
