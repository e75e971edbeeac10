// Stand-in for the BerkasKu office's server (Const.HOST), which is not to be had. It answers the
// paths that the app calls from its own data (data.txt beside it: users, check lists and
// documents with their state and the time of their last move) and keeps what the app changes
// while it runs. Errors are a 4xx status with {"message": "..."}.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class StubServer {
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, JSONObject> users = new HashMap<>();
    private final Map<String, List<String>> checkLists = new HashMap<>();
    private final Map<Integer, Document> documents = new TreeMap<>();
    private final HttpServer server;

    private static class Document {
        JSONObject sptjm;
        String state;
        long movedAt;
        String note;
    }

    private static class Refused extends Exception {
        final int status;

        Refused(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /**
     * Listens on 127.0.0.1 at port (0: any free one).
     */
    public StubServer(int port) throws IOException, JSONException {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                StubServer.class.getResourceAsStream("data.txt"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                String[] f = line.split("\\|", -1);
                if (f[0].equals("user")) {
                    passwords.put(f[1], f[2]);
                    users.put(f[1], new JSONObject().put("login", f[1]).put("group_id", Integer.parseInt(f[3]))
                            .put("fullname", f[4]).put("otoritas", f[5]));
                } else if (f[0].equals("check")) {
                    checkLists.put(f[1], Arrays.asList(f).subList(2, f.length));
                } else if (f[0].equals("doc")) {
                    Document document = new Document();
                    String[] names = {"id", "nomor_sptjm", "kategori_sptjm", "pengkodean", "kode_beban", "nama_akun",
                            "keterangan", "nominal", "tanggal_sptjm", "tanggal_kegiatan"};
                    document.sptjm = new JSONObject();
                    for (int i = 0; i < names.length; i++) {
                        document.sptjm.put(names[i], f[i + 1]);
                    }
                    document.state = f[11];
                    document.movedAt = LocalDateTime.parse(f[12]).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
                    document.note = f[13];
                    documents.put(Integer.parseInt(f[1]), document);
                }
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String reply;
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            reply = answer(exchange.getRequestURI().getPath().substring(1),
                    body.isEmpty() ? new JSONObject() : new JSONObject(body)).toString();
        } catch (Refused e) {
            status = e.status;
            reply = "{\"message\":" + JSONObject.quote(e.getMessage()) + "}";
        } catch (JSONException e) {
            status = 400;
            reply = "{\"message\":\"Permintaan tidak dapat dibaca\"}";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject answer(String path, JSONObject body) throws Refused, JSONException {
        switch (path) {
            case "login":
                return login(body);
            case "dok_masuk":
                return list("masuk");
            case "dok_diterima":
                return list("diterima");
            case "check_berkas": {
                Document document = find(body.optString("code_barcode"));
                List<String> checkList = checkLists.getOrDefault(document.sptjm.getString("kategori_sptjm"), List.of());
                return new JSONObject().put("sptjm", describe(document)).put("check_list", new JSONArray(checkList));
            }
            case "terima_berkas":
                return move(find(body.optString("pj_id")), "masuk", "diterima");
            case "kirim_berkas":
                return move(find(body.optString("pj_id")), "diterima", "dikirim");
            case "stop_berkas": {
                Document document = find(body.optString("pj_id"));
                if (!document.state.equals("masuk") && !document.state.equals("diterima")) {
                    throw new Refused(409, "Berkas sudah " + document.state);
                }
                document.note = body.optString("note");
                return move(document, document.state, "dihentikan");
            }
            case "status_berkas": {
                for (Document document : documents.values()) {
                    if (document.sptjm.getString("nomor_sptjm").equalsIgnoreCase(body.optString("nomor_sptjm").trim())) {
                        JSONObject tracking = new JSONObject().put("posisi_berkas", position(document))
                                .put("durasi_berkas", duration(document));
                        return new JSONObject().put("sptjm", describe(document)).put("tracking", tracking);
                    }
                }
                throw new Refused(404, "Nomor SPTJM tidak ditemukan");
            }
            default:
                throw new Refused(404, "Alamat tidak dikenal");
        }
    }

    /**
     * Employee accounts (group_id -1) log in only with is_pegawai 1, officers only without it.
     */
    private JSONObject login(JSONObject body) throws Refused, JSONException {
        String login = body.optString("username");
        if (!body.optString("password").equals(passwords.get(login))) {
            throw new Refused(401, "Username atau password salah");
        }
        boolean employee = users.get(login).getInt("group_id") == -1;
        if (employee != (body.optInt("is_pegawai") == 1)) {
            throw new Refused(403, employee ? "Akun pegawai masuk lewat login pegawai" : "Akun petugas masuk lewat login petugas");
        }
        return new JSONObject().put("user_info", users.get(login));
    }

    private JSONObject list(String state) throws JSONException {
        JSONArray array = new JSONArray();
        for (Document document : documents.values()) {
            if (document.state.equals(state)) {
                array.put(describe(document));
            }
        }
        return new JSONObject().put("array", array);
    }

    /**
     * By its id or barcode, leading zeros left out.
     */
    private Document find(String id) throws Refused {
        try {
            Document document = documents.get(Integer.parseInt(id.trim()));
            if (document != null) {
                return document;
            }
        } catch (NumberFormatException e) {
            // not a number: no such document
        }
        throw new Refused(404, "Berkas " + id + " tidak ditemukan");
    }

    private JSONObject move(Document document, String from, String to) throws Refused, JSONException {
        if (!document.state.equals(from)) {
            throw new Refused(409, "Berkas sudah " + document.state);
        }
        document.state = to;
        document.movedAt = System.currentTimeMillis();
        return new JSONObject().put("message", "Berkas " + to).put("sptjm", describe(document));
    }

    private JSONObject describe(Document document) throws JSONException {
        return new JSONObject(document.sptjm.toString()).put("durasi", duration(document));
    }

    private static String position(Document document) {
        switch (document.state) {
            case "masuk":
                return "Menunggu diterima petugas";
            case "diterima":
                return "Diterima petugas";
            case "dikirim":
                return "Dikirim ke tahap berikutnya";
            default:
                return "Dihentikan: " + document.note;
        }
    }

    /**
     * How long the document has stood where it is, e.g. "2 hari 3 jam" or "5 menit".
     */
    private static String duration(Document document) {
        long minutes = Math.max(0, (System.currentTimeMillis() - document.movedAt) / 60000);
        if (minutes >= 1440) {
            return minutes / 1440 + " hari " + minutes % 1440 / 60 + " jam";
        }
        return minutes >= 60 ? minutes / 60 + " jam " + minutes % 60 + " menit" : minutes + " menit";
    }
}
