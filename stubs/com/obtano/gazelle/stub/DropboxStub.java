package com.obtano.gazelle.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for Dropbox's version 1 API, which the Dropbox SDK reaches at names fixed in the SDK: api.dropbox.com,
 * api-content.dropbox.com and www.dropbox.com over HTTPS on port 443; the public links that DropboxStorage hands out
 * are plain HTTP on port 80 at dl.dropbox.com. At its start it makes in its folder, when they are not there yet, a
 * key store with a certificate for those names (by the JDK's keytool), a trust store that holds the certificate and a
 * hosts file that maps the names to this machine. The launcher's java command then gets
 * -Djdk.net.hosts.file=FOLDER/hosts -Djavax.net.ssl.trustStore=FOLDER/truststore.p12
 * -Djavax.net.ssl.trustStorePassword=dropbox.
 * It answers, with tokens made per request: a request token; the authorisation page, which authorises that token; an
 * access token for an authorised request token (401 otherwise); the upload, whose bytes it keeps; the share link,
 * which redirects to https://www.dropbox.com/s/ID/NAME; and the file's bytes at http://dl.dropbox.com/s/ID/NAME.
 */
public class DropboxStub {

	static final String[] NAMES = { "api.dropbox.com", "api-content.dropbox.com", "www.dropbox.com", "dl.dropbox.com" };
	public static final String PASSWORD = "dropbox";

	final Map<String, String> requestTokens = new ConcurrentHashMap<String, String>(), accessTokens = new ConcurrentHashMap<String, String>();
	final Set<String> authorised = ConcurrentHashMap.newKeySet();
	final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	final Map<String, String> links = new ConcurrentHashMap<String, String>();
	final SecureRandom random = new SecureRandom();
	HttpsServer https;
	HttpServer http;

	/** Makes the certificate, trust store and hosts file in the folder if missing, then serves on 443 and 80. */
	public static DropboxStub start(File folder) throws Exception {
		File keyStore = new File(folder, "keystore.p12");
		if (!keyStore.isFile()) {
			folder.mkdirs();
			StringBuilder names = new StringBuilder("SAN=");
			for (String name : NAMES) {
				names.append(names.length() > 4 ? "," : "").append("dns:").append(name);
			}
			Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(), "-genkeypair", "-alias", "dropbox",
					"-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=www.dropbox.com", "-ext", names.toString(),
					"-keystore", keyStore.getPath(), "-storetype", "PKCS12", "-storepass", PASSWORD, "-keypass", PASSWORD).inheritIO().start();
			if (keytool.waitFor() != 0) {
				throw new IOException("keytool could not make " + keyStore);
			}
		}
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keyStore)) {
			keys.load(in, PASSWORD.toCharArray());
		}
		KeyStore trust = KeyStore.getInstance("PKCS12");
		trust.load(null, null);
		trust.setCertificateEntry("dropbox", keys.getCertificate("dropbox"));
		try (OutputStream out = new FileOutputStream(new File(folder, "truststore.p12"))) {
			trust.store(out, PASSWORD.toCharArray());
		}
		String hosts = "127.0.0.1 localhost " + String.join(" ", NAMES) + "\n";
		try {
			hosts += "127.0.0.1 " + InetAddress.getLocalHost().getHostName() + "\n";
		} catch (IOException e) {
			// no name of its own to add
		}
		Files.writeString(new File(folder, "hosts").toPath(), hosts);

		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, PASSWORD.toCharArray());
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keyManagers.getKeyManagers(), null, null);
		DropboxStub stub = new DropboxStub();
		stub.https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
		stub.https.setHttpsConfigurator(new HttpsConfigurator(tls));
		stub.https.createContext("/", stub::api);
		stub.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
		stub.http.createContext("/", stub::download);
		stub.https.start();
		stub.http.start();
		return stub;
	}

	public void stop() {
		https.stop(0);
		http.stop(0);
	}

	String token() {
		byte[] bytes = new byte[8];
		random.nextBytes(bytes);
		return HexFormat.of().formatHex(bytes);
	}

	static Map<String, String> query(String raw) {
		Map<String, String> values = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				String[] kv = pair.split("=", 2);
				values.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		return values;
	}

	/** The token of the OAuth (PLAINTEXT) header when its signature ends with that token's secret, else null. */
	static String signedToken(HttpExchange exchange, Map<String, String> secrets) {
		String header = exchange.getRequestHeaders().getFirst("Authorization");
		Map<String, String> oauth = new HashMap<String, String>();
		Matcher field = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(header == null ? "" : header);
		while (field.find()) {
			oauth.put(field.group(1), URLDecoder.decode(field.group(2), StandardCharsets.UTF_8));
		}
		String token = oauth.get("oauth_token"), signature = oauth.get("oauth_signature");
		String secret = token == null ? null : secrets.get(token);
		if (secret == null || signature == null || signature.indexOf('&') < 0) {
			return null;
		}
		return signature.substring(signature.lastIndexOf('&') + 1).equals(secret) ? token : null;
	}

	static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
		send(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
	}

	static String date(Date date) {
		return new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).format(date);
	}

	void api(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String json = "application/json";
		if (path.equals("/1/oauth/request_token")) {
			String token = token(), secret = token();
			requestTokens.put(token, secret);
			send(exchange, 200, "text/plain", "oauth_token_secret=" + secret + "&oauth_token=" + token);
		} else if (path.equals("/1/oauth/authorize")) {
			String token = query(exchange.getRequestURI().getRawQuery()).get("oauth_token");
			if (token == null || !requestTokens.containsKey(token)) {
				send(exchange, 400, "text/html", "<html><body>This authorisation link is not valid.</body></html>");
				return;
			}
			authorised.add(token);
			send(exchange, 200, "text/html", "<html><body>The app is now linked to your Dropbox. You may close this page.</body></html>");
		} else if (path.equals("/1/oauth/access_token")) {
			String requestToken = signedToken(exchange, requestTokens);
			if (requestToken == null || !authorised.remove(requestToken)) {
				send(exchange, 401, json, "{\"error\": \"Request token has not been authorized.\"}");
				return;
			}
			requestTokens.remove(requestToken);
			String token = token(), secret = token();
			accessTokens.put(token, secret);
			send(exchange, 200, "text/plain", "oauth_token_secret=" + secret + "&oauth_token=" + token + "&uid=" + Math.abs(token.hashCode()));
		} else if (path.startsWith("/1/files_put/") || path.startsWith("/1/shares/")) {
			if (signedToken(exchange, accessTokens) == null) {
				send(exchange, 401, json, "{\"error\": \"Access token not found.\"}");
				return;
			}
			// the path after the root (sandbox or dropbox)
			String file = path.substring(path.indexOf('/', path.indexOf('/', 3) + 1));
			if (path.startsWith("/1/files_put/")) {
				byte[] bytes = exchange.getRequestBody().readAllBytes();
				files.put(file, bytes);
				send(exchange, 200, json, "{\"size\": \"" + bytes.length + " bytes\", \"bytes\": " + bytes.length + ", \"rev\": \"" + token()
						+ "\", \"thumb_exists\": false, \"modified\": \"" + date(new Date()) + "\", \"path\": \"" + file
						+ "\", \"is_dir\": false, \"icon\": \"page_white\", \"root\": \"app_folder\", \"mime_type\": \"application/octet-stream\"}");
			} else if (!files.containsKey(file)) {
				send(exchange, 404, json, "{\"error\": \"Path '" + file + "' not found\"}");
			} else {
				String id = token();
				links.put(id, file);
				send(exchange, 200, json, "{\"url\": \"https://www.dropbox.com/l/" + id + "\", \"expires\": \""
						+ date(new Date(System.currentTimeMillis() + 3650L * 86400000L)) + "\"}");
			}
		} else if (path.startsWith("/l/") && links.containsKey(path.substring(3))) {
			String id = path.substring(3), file = links.get(id);
			exchange.getResponseHeaders().set("Location", "https://www.dropbox.com/s/" + id + file.substring(file.lastIndexOf('/')));
			exchange.sendResponseHeaders(302, -1);
			exchange.close();
		} else {
			send(exchange, 404, json, "{\"error\": \"Not found\"}");
		}
	}

	/** http://dl.dropbox.com/s/ID/NAME: the bytes of the shared file. */
	void download(HttpExchange exchange) throws IOException {
		String[] parts = exchange.getRequestURI().getPath().split("/");
		String file = parts.length == 4 && parts[1].equals("s") ? links.get(parts[2]) : null;
		if (file == null || !file.endsWith("/" + parts[3])) {
			send(exchange, 404, "text/plain", "Not found");
			return;
		}
		send(exchange, 200, "application/octet-stream", files.get(file));
	}

	/** Serves on ports 443 and 80 (root only) with its files in the folder given (default dropbox-stub). */
	public static void main(String[] args) throws Exception {
		File folder = new File(args.length > 0 ? args[0] : "dropbox-stub").getAbsoluteFile();
		start(folder);
		System.out.println("https://" + NAMES[0] + " https://" + NAMES[1] + " https://" + NAMES[2] + " http://" + NAMES[3]);
		System.out.println("-Djdk.net.hosts.file=" + new File(folder, "hosts") + " -Djavax.net.ssl.trustStore=" + new File(folder, "truststore.p12")
				+ " -Djavax.net.ssl.trustStorePassword=" + PASSWORD);
	}
}
