/*
 * Stand-in for the deal web service (service/social/iac/getIacDeal), which can't be had: an HTTP
 * server on loopback that answers each GET from a deals file, read again for every request. The
 * file's first line, asin,dealId, is the deal, answered with 200 and {"asin":…,"dealId":…} (a line
 * without a comma gives only the asin); an empty file means no deal, answered with 204.
 */
package dealservice;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

public class DealService {

    /** Starts the service and points SpecialPurchase's setting "specialpurchase.host" at it. */
    public static HttpServer start(final File deals) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/service/social/iac/getIacDeal", exchange -> {
            List<String> lines = Files.readAllLines(deals.toPath(), StandardCharsets.UTF_8);
            if (lines.isEmpty() || lines.get(0).trim().isEmpty()) {
                exchange.sendResponseHeaders(204, -1);
            } else {
                String[] deal = lines.get(0).trim().split(",", 2);
                JSONObject json = new JSONObject();
                try {
                    json.put("asin", deal[0]);
                    if (deal.length > 1) json.put("dealId", deal[1]);
                } catch (org.json.JSONException e) {
                    throw new IOException(e);
                }
                byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        System.setProperty("specialpurchase.host", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        return server;
    }
}
