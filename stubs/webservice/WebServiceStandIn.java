// Stand-in for the SDK's web service, which can't be had: the JDK's HttpServer on 127.0.0.1.
package webservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Serves a free local port: request bodies sent to /operations are recorded, and /campaign returns
 * JSON stored by putCampaign, or 204 when none matches.
 */
public class WebServiceStandIn {

  private final HttpServer server;
  private final List<String> operations = new CopyOnWriteArrayList<>();
  private final Map<String, String> campaigns = new ConcurrentHashMap<>();

  public WebServiceStandIn() throws IOException {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/operations", exchange -> {
      operations.add(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
      answer(exchange, "{}");
    });
    server.createContext("/campaign", exchange ->
        answer(exchange, campaigns.get(exchange.getRequestURI().getQuery().substring(5))));
    server.start();
  }

  private static void answer(HttpExchange exchange, String body) throws IOException {
    byte[] bytes = body == null ? new byte[0] : body.getBytes("UTF-8");
    exchange.sendResponseHeaders(body == null ? 204 : 200, body == null ? -1 : bytes.length);
    exchange.getResponseBody().write(bytes);
    exchange.close();
  }

  public String getUrl() {
    return "http://127.0.0.1:" + server.getAddress().getPort();
  }

  public List<String> getOperations() {
    return operations;
  }

  public void putCampaign(String type, String json) {
    campaigns.put(type, json);
  }

  public void stop() {
    server.stop(0);
  }
}
