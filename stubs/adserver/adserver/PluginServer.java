/*
 * A stand-in for the plug-in server of the plug-in ad SDK (PluginManager.SERVER_PLUGIN_URL,
 * https://cs1.adhost.example/contserver/plugin/query), which belongs to the ad service and is not rebuilt.
 * It answers the SDK's query from the request and stubs/adserver/data.json's "plugins": each plug-in it
 * holds, with the MD5 of the bytes AdServer serves at its url (placeholder bytes: the plug-ins are the ad
 * service's own code), and "update" true where the device sent no such name or another MD5.
 * Runs reach it through https.proxyHost/https.proxyPort (AdServer.proxyHosts()): a small CONNECT tunnel
 * leads to a local HttpsServer, whose certificate for cs1.adhost.example is made by the JDK's keytool when
 * the first stand-in starts, and which the run then trusts.
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.Provider;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.conscrypt.Conscrypt;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class PluginServer {
	private static final String HOST = "cs1.adhost.example";
	/** Where AdServer serves the plug-ins, on a host the runs send to it. */
	private static final String PATH = "/upload/plugin/", URL = "http://www.vendor.example" + PATH;
	/** One context serves and trusts the certificate; the other is the run's own trust, back after stop(). */
	private static SSLContext ssl, plain;
	private final HttpsServer server;
	private final ServerSocket tunnel;
	private final ExecutorService pool;
	private final JSONArray plugins;
	private final List<String> queries = new ArrayList<>();

	/** Starts on free ports of 127.0.0.1; adds each plug-in to data's "files", which AdServer serves. */
	PluginServer(JSONObject data, ExecutorService pool) throws IOException, JSONException {
		this.pool = pool;
		plugins = data.getJSONArray("plugins");
		for (int i = 0; i < plugins.length(); i++)
			data.getJSONObject("files").put(PATH + plugins.getJSONObject(i).getString("name"),
					new JSONObject().put("bytes", plugins.getJSONObject(i).getInt("bytes")));
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl()));
		server.createContext("/contserver/plugin/query", this::query);
		server.setExecutor(pool);
		server.start();
		tunnel = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		pool.execute(this::accept);
	}

	/**
	 * The certificate for HOST, made once a run with keytool. The contexts use Conscrypt, the TLS provider
	 * Robolectric installs for its tests: in a test, the JDK's own TLS fails to set up its EC groups.
	 */
	private static synchronized SSLContext ssl() throws IOException {
		if (ssl != null)
			return ssl;
		char[] pass = "plugins".toCharArray();
		File store = File.createTempFile("plugin-server", ".p12");
		store.delete();
		store.deleteOnExit();
		try {
			Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
					"-keyalg", "RSA", "-dname", "CN=" + HOST, "-ext", "SAN=dns:" + HOST, "-storetype", "PKCS12",
					"-keystore", store.getPath(), "-storepass", new String(pass), "-alias", HOST)
					.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
			if (keytool.waitFor() != 0)
				throw new IOException("keytool failed");
			KeyStore keys = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(store)) {
				keys.load(in, pass);
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keys, pass);
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(keys);
			Provider tls = Conscrypt.newProvider();
			plain = SSLContext.getInstance("TLS", tls);
			plain.init(null, null, null);
			SSLContext context = SSLContext.getInstance("TLS", tls);
			context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
			return ssl = context;
		} catch (GeneralSecurityException | InterruptedException e) {
			throw new IOException("no certificate for " + HOST, e);
		}
	}

	/** Sends this JVM's https requests through the tunnel, trusting this server's certificate. */
	void proxyHosts() {
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(tunnel.getLocalPort()));
		HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
	}

	void stop() {
		if (String.valueOf(tunnel.getLocalPort()).equals(System.getProperty("https.proxyPort"))) {
			System.clearProperty("https.proxyHost");
			System.clearProperty("https.proxyPort");
			HttpsURLConnection.setDefaultSSLSocketFactory(plain.getSocketFactory());
		}
		close(tunnel);
		server.stop(0);
	}

	synchronized List<String> queries() {
		return new ArrayList<>(queries);
	}

	/** The query: {"coreVersion", "plugins":[{"name","md5"}]}, "plugins" left out when the device holds none. */
	private void query(HttpExchange ex) throws IOException {
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		synchronized (this) {
			queries.add(body);
		}
		try {
			JSONArray held = new JSONObject(body).optJSONArray("plugins");
			JSONArray reply = new JSONArray();
			for (int i = 0; i < plugins.length(); i++) {
				String name = plugins.getJSONObject(i).getString("name");
				String md5 = String.format("%032x", new BigInteger(1,
						MessageDigest.getInstance("MD5").digest(AdServer.pattern(plugins.getJSONObject(i).getInt("bytes")))));
				boolean same = false;
				for (int j = 0; held != null && j < held.length(); j++)
					same |= name.equals(held.getJSONObject(j).optString("name")) && md5.equals(held.getJSONObject(j).optString("md5"));
				reply.put(new JSONObject().put("name", name).put("md5", md5).put("url", URL + name).put("update", !same));
			}
			AdServer.send(ex, 200, new JSONObject().put("plugins", reply).toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			AdServer.send(ex, 400, ("bad request: " + e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private void accept() {
		try {
			while (true) {
				Socket client = tunnel.accept();
				pool.execute(() -> connect(client));
			}
		} catch (IOException closed) {
		}
	}

	/** Answers "CONNECT cs1.adhost.example:443" and joins the connection to the HttpsServer; refuses any other. */
	private void connect(Socket client) {
		try {
			InputStream in = client.getInputStream();
			StringBuilder head = new StringBuilder();
			for (int b; head.indexOf("\r\n\r\n") < 0 && (b = in.read()) >= 0;)
				head.append((char) b);
			if (!head.toString().startsWith("CONNECT " + HOST + ":443 ")) {
				client.getOutputStream().write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
				close(client);
				return;
			}
			Socket https = new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort());
			client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
			pool.execute(() -> pipe(https, client));
			pipe(client, https);
		} catch (IOException e) {
			close(client);
		}
	}

	/** Copies one way until either end closes, then closes both. */
	private static void pipe(Socket from, Socket to) {
		try (Socket a = from; Socket b = to) {
			from.getInputStream().transferTo(to.getOutputStream());
		} catch (IOException e) {
		}
	}

	private static void close(Closeable c) {
		try {
			c.close();
		} catch (IOException e) {
		}
	}
}
