/*
 * Stand-in for the school's server, which can't be had here: a small working replacement on the
 * JDK's HTTP server, on 127.0.0.1 at the port of the app's base-URL setting. It loads the fee dues
 * of a data file (stubs/school_data.json) into memory and computes each answer from them and the
 * request: fee details, a payment request (transaction id) and the payment result, which lowers
 * the balances paid and gives an invoice id.
 */
package schoolserver;

import com.pridevio.daksha.constants.ApiEndpoints;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SchoolServer {
    private final JSONObject data;
    private final HttpServer server;
    private final Map<String, JSONObject> pending = new HashMap<>();
    private int nextId = 1;

    public SchoolServer(int port, String dataFile) throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        String reply;
        try {
            JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(),
                    StandardCharsets.UTF_8));
            reply = answer(exchange.getRequestURI().getPath().substring(1), request).toString();
        } catch (Exception e) {
            code = 400;
            reply = e.toString();
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized JSONObject answer(String path, JSONObject request) throws JSONException {
        String school = request.getString("school_id");
        String student = request.getString("student_id");
        JSONObject years = find(data, "fees", school, student);
        switch (path) {
            case ApiEndpoints.FeeEndpoints.FEES:
                JSONObject feeDetails = years == null ? null : years.optJSONObject(request.getString("academic_year"));
                Object gateway = data.getJSONObject("schools").opt(school);
                return new JSONObject().put("status", "success")
                        .put("feeDetails", feeDetails == null ? new JSONObject() : feeDetails)
                        .put("gateway_details", gateway == null ? false : gateway);
            case ApiEndpoints.REQUEST_HASH:
                JSONObject parent = find(data, "students", school, student);
                if (parent == null)
                    return new JSONObject().put("status", 0);
                String transactionId = "T" + nextId++;
                pending.put(transactionId, request);
                return new JSONObject().put("status", 1).put("transaction_id", transactionId)
                        .put("mer_txn", request.getString("mer_txn"))
                        .put("residence_phone", parent.getString("residence_phone"))
                        .put("parent_email", parent.getString("parent_email"));
            case ApiEndpoints.SUBMIT_RESULT:
                JSONObject paid = pending.remove(request.getString("transaction_id"));
                if (paid == null || years == null || !"Ok".equals(request.optString("f_code")))
                    return new JSONObject().put("status", 0);
                String[] ids = paid.getString("fee_dts_id").split(",");
                String[] amounts = paid.getString("amounts").split(",");
                for (Iterator<String> y = years.keys(); y.hasNext(); ) {
                    JSONObject groups = years.getJSONObject(y.next());
                    for (Iterator<String> g = groups.keys(); g.hasNext(); ) {
                        JSONArray lines = groups.getJSONArray(g.next());
                        for (int l = 0; l < lines.length(); l++) {
                            JSONObject line = lines.getJSONObject(l);
                            for (int i = 0; i < ids.length; i++)
                                if (ids[i].equals(line.getString("fee_dts_id")))
                                    line.put("balance", line.getInt("balance") - Integer.parseInt(amounts[i]));
                        }
                    }
                }
                return new JSONObject().put("status", 1).put("invoice_id", "INV" + nextId++);
            default:
                throw new JSONException("unknown path " + path);
        }
    }

    private static JSONObject find(JSONObject data, String table, String school, String student)
            throws JSONException {
        JSONObject schools = data.getJSONObject(table).optJSONObject(school);
        return schools == null ? null : schools.optJSONObject(student);
    }
}
