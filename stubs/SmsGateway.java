/*
 * Stand-in for the SMS provider's HTTP API, for trying APISendSMS on this machine.
 * It is not the provider: it is written from what APISendSMS sends and reads, and
 * delivers nothing; it prints the message that it would deliver.
 *
 * Run: java stubs/SmsGateway.java PORT APIKEY SECRETKEY   (listens on 127.0.0.1 only)
 *  - POST: an <RQST> XML body, answered with <SmsResultModel> XML (the domestic calls)
 *  - GET: Phone, Content, ApiKey, SecretKey, Brandname, RequestId in the query, answered with JSON (the international call)
 * CodeResult is 100 with a fresh SMSID when the keys match and the phone and the content are there;
 * 101 when the keys don't match (or the request can't be read), 99 when the phone or the content is missing.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class SmsGateway {
	private static String apiKey;
	private static String secretKey;

	public static void main(String[] args) throws IOException {
		if (args.length != 3) {
			System.err.println("usage: java stubs/SmsGateway.java PORT APIKEY SECRETKEY");
			System.exit(2);
		}
		apiKey = args[1];
		secretKey = args[2];
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
		server.createContext("/", SmsGateway::handle);
		server.start();
		System.out.println("SMS gateway stand-in listening on http://127.0.0.1:" + args[0] + "/");
	}

	private static void handle(HttpExchange exchange) throws IOException {
		boolean xml = "POST".equals(exchange.getRequestMethod());
		Map<String, String> rq = new HashMap<>();
		try {
			if (xml) {
				Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
						.parse(new ByteArrayInputStream(exchange.getRequestBody().readAllBytes()));
				for (String name : new String[] { "APIKEY", "SECRETKEY", "CONTENT", "BRANDNAME", "PHONE" }) {
					NodeList found = doc.getElementsByTagName(name);
					if (found.getLength() > 0) {
						rq.put(name, found.item(0).getTextContent());
					}
				}
			} else if (exchange.getRequestURI().getRawQuery() != null) {
				for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
					String[] kv = pair.split("=", 2);
					rq.put(kv[0].toUpperCase(), kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
				}
			}
		} catch (Exception ex) {
			rq.clear(); // no keys: answered as a wrong key
		}

		String code = "100";
		String smsId = "";
		if (!apiKey.equals(rq.get("APIKEY")) || !secretKey.equals(rq.get("SECRETKEY"))) {
			code = "101";
		} else if (isEmpty(rq.get("PHONE")) || isEmpty(rq.get("CONTENT"))) {
			code = "99";
		} else {
			smsId = UUID.randomUUID().toString();
			System.out.println("deliver SMS " + smsId + " to " + rq.get("PHONE") + " from " + rq.get("BRANDNAME")
					+ (rq.containsKey("REQUESTID") ? " (RequestId " + rq.get("REQUESTID") + ")" : "") + ": " + rq.get("CONTENT"));
		}

		String reply = xml
				? "<SmsResultModel><CodeResult>" + code + "</CodeResult><SMSID>" + smsId + "</SMSID></SmsResultModel>"
				: "{\"CodeResult\":\"" + code + "\",\"SMSID\":\"" + smsId + "\"}";
		byte[] body = reply.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", xml ? "text/xml; charset=utf-8" : "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static boolean isEmpty(String value) {
		return value == null || value.isEmpty();
	}
}
