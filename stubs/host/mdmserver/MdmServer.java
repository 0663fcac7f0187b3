// Stand-in for the MDM and EDR servers (not to be had here): HTTPS on this machine with the
// certificate in stubs/acme-mdm.p12. It registers devices with the invitation tokens it was started
// with, checks each device's agent secret, hands out queued commands once, keeps their results and
// the last telemetry per device, and answers telemetry with findings computed from its posture.
// Every request is printed. Start: MdmServer <port> [--interval=seconds] [--full-hours=hours] token...
// Commands are queued from the console ("queue <deviceId> <commandType> [payload]") or by
// POST /admin/devices/{id}/commands with {"commandType": n, "payload": "..."}.
package mdmserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class MdmServer {
    private static final ObjectMapper JSON = new ObjectMapper();
    private static final Pattern DEVICE_PATH = Pattern.compile("/api/mdm-agent/devices/([^/]+)/(checkin|commands/pending)");
    private static final Pattern RESULT_PATH = Pattern.compile("/api/mdm-agent/commands/([^/]+)/result");
    private static final Pattern ADMIN_PATH = Pattern.compile("/admin/devices/([^/]+)/commands");

    /** A registered device: its secret, its last posture and telemetry. */
    public static final class Device {
        public final String id;
        public final String secret;
        public volatile JsonNode posture;
        public volatile JsonNode telemetry;

        Device(String id, String secret) {
            this.id = id;
            this.secret = secret;
        }
    }

    public final Map<String, Device> devices = new ConcurrentHashMap<>();
    /** Command id to the result the agent sent for it. */
    public final Map<String, JsonNode> results = new ConcurrentHashMap<>();
    private final Map<String, Boolean> tokens = new ConcurrentHashMap<>();
    /** Device id to its queued commands; a device that has yet to register may have some. */
    private final Map<String, List<ObjectNode>> queues = new ConcurrentHashMap<>();
    /** Command id to the id of its device. */
    private final Map<String, String> commandOwners = new ConcurrentHashMap<>();
    private final AtomicInteger registered = new AtomicInteger();
    private final int nextIntervalSeconds;
    private final int fullInventoryHours;
    public final HttpsServer http;

    public MdmServer(int port, int nextIntervalSeconds, int fullInventoryHours, List<String> tokens) throws Exception {
        this.nextIntervalSeconds = nextIntervalSeconds;
        this.fullInventoryHours = fullInventoryHours;
        tokens.forEach(token -> this.tokens.put(token, false));
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/acme-mdm.p12")) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, "changeit".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, new SecureRandom());
        http = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setHttpsConfigurator(new HttpsConfigurator(tls));
        http.createContext("/", this::handle);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Queues a command for the device (devices are named device-1, device-2, ...) and answers its id. */
    public String queue(String deviceId, int commandType, String payload) {
        String id = UUID.randomUUID().toString();
        ObjectNode command = JSON.createObjectNode().put("id", id).put("commandType", commandType).put("payload", payload);
        List<ObjectNode> queue = queues.computeIfAbsent(deviceId, key -> new ArrayList<>());
        synchronized (queue) {
            queue.add(command);
        }
        commandOwners.put(id, deviceId);
        return id;
    }

    private void handle(HttpExchange exchange) {
        int status = 500;
        Object answer = JSON.createObjectNode();
        String path = exchange.getRequestURI().getPath();
        try {
            byte[] raw = exchange.getRequestBody().readAllBytes();
            JsonNode body = raw.length == 0 ? JSON.createObjectNode() : JSON.readTree(raw);
            String secret = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")).replaceFirst("^Bearer ", "");
            Matcher device = DEVICE_PATH.matcher(path);
            Matcher result = RESULT_PATH.matcher(path);
            Matcher admin = ADMIN_PATH.matcher(path);
            if (path.equals("/api/enrollment/register")) {
                String token = body.path("token").asText("").trim();
                Boolean used = tokens.get(token);
                status = token.isEmpty() ? 400 : used == null ? 404 : used ? 410 : 200;
                if (status == 200) {
                    tokens.put(token, true);
                    Device added = new Device("device-" + registered.incrementAndGet(), secret());
                    devices.put(added.id, added);
                    answer = JSON.createObjectNode().put("mdmDeviceId", added.id).put("agentSecret", added.secret)
                            .put("tenantId", "tenant-1").put("deviceName", body.path("deviceName").asText());
                }
            } else if (device.matches()) {
                Device known = devices.get(device.group(1));
                status = known == null || !known.secret.equals(secret) ? 401 : 200;
                if (status == 200 && device.group(2).equals("checkin")) {
                    known.posture = body;
                } else if (status == 200) {
                    List<ObjectNode> queue = queues.computeIfAbsent(known.id, key -> new ArrayList<>());
                    synchronized (queue) {
                        answer = JSON.createArrayNode().addAll(queue);
                        queue.clear();
                    }
                }
            } else if (result.matches()) {
                Device owner = devices.get(commandOwners.getOrDefault(result.group(1), ""));
                status = owner == null ? 404 : !owner.secret.equals(secret) ? 401 : 200;
                if (status == 200) {
                    results.put(result.group(1), body);
                }
            } else if (path.equals("/v1/telemetry")) {
                Device sender = devices.values().stream().filter(d -> d.secret.equals(secret)).findFirst().orElse(null);
                status = sender == null ? 401 : 200;
                if (sender != null) {
                    sender.telemetry = body;
                    answer = JSON.createObjectNode().<ObjectNode>set("findings", findings(body.path("posture")))
                            .put("nextIntervalSeconds", nextIntervalSeconds).put("fullInventoryHours", fullInventoryHours);
                }
            } else if (admin.matches()) {
                status = 200;
                answer = JSON.createObjectNode().put("id", queue(admin.group(1), body.path("commandType").asInt(), body.path("payload").asText(null)));
            } else {
                status = 404;
            }
        } catch (Exception e) {
            answer = JSON.createObjectNode().put("error", String.valueOf(e));
        }
        System.out.println("[mdm] " + exchange.getRequestMethod() + " " + path + " -> " + status
                + (path.endsWith("/result") ? " " + results.get(path.split("/")[4]) : ""));
        try (OutputStream out = exchange.getResponseBody()) {
            byte[] bytes = JSON.writeValueAsBytes(answer);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, bytes.length);
            out.write(bytes);
        } catch (Exception e) {
            System.out.println("[mdm] answer not sent: " + e);
        }
    }

    private static String secret() {
        byte[] bytes = new byte[24];
        new SecureRandom().nextBytes(bytes);
        return HexFormat.of().formatHex(bytes);
    }

    /** One finding per flag of the posture that is set and per list that is not empty. */
    static ArrayNode findings(JsonNode posture) {
        ArrayNode findings = JSON.createArrayNode();
        for (Iterator<Map.Entry<String, JsonNode>> it = posture.fields(); it.hasNext(); ) {
            Map.Entry<String, JsonNode> field = it.next();
            JsonNode value = field.getValue();
            if (value.isBoolean() && value.asBoolean() || value.isArray() && value.size() > 0) {
                findings.add(field.getKey());
            }
        }
        return findings;
    }

    public static void main(String[] args) throws Exception {
        int interval = 900;
        int fullHours = 24;
        List<String> tokens = new ArrayList<>();
        for (int i = 1; i < args.length; i++) {
            if (args[i].startsWith("--interval=")) {
                interval = Integer.parseInt(args[i].substring(11));
            } else if (args[i].startsWith("--full-hours=")) {
                fullHours = Integer.parseInt(args[i].substring(13));
            } else {
                tokens.add(args[i]);
            }
        }
        MdmServer server = new MdmServer(Integer.parseInt(args[0]), interval, fullHours, tokens);
        System.out.println("[mdm] listening on https://mdm.acme-mdm.example:" + server.port() + " with tokens " + tokens);
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = console.readLine()) != null; ) {
            String[] parts = line.trim().split(" ", 4);
            try {
                if (parts[0].equals("queue") && parts.length >= 3) {
                    System.out.println("[mdm] queued " + server.queue(parts[1], Integer.parseInt(parts[2]), parts.length > 3 ? parts[3] : null));
                } else if (parts[0].equals("devices")) {
                    server.devices.keySet().forEach(id -> System.out.println("[mdm] device " + id));
                } else if (!parts[0].isEmpty()) {
                    System.out.println("[mdm] commands: queue <deviceId> <commandType> [payload] | devices");
                }
            } catch (Exception e) {
                System.out.println("[mdm] " + e.getMessage());
            }
        }
        Thread.currentThread().join();
    }
}
