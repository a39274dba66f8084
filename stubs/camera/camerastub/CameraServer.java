/*
 * Stand-in for the IP camera's own HTTP CGI server (the camera is a device that can't be had
 * here). It serves, for one account, the CGIs that the app calls, over a data folder:
 *   networks.json       the networks the camera sees (a JSON array of ssid, rssi, auth, type, encrypt)
 *   snapshot/, record/  the files on its TF card; a file's time is its start_time
 * set_params.cgi keeps the parameters it was sent in `params`.
 * Run alone: java camerastub.CameraServer PORT DATA_FOLDER [USER PASSWORD]
 */
package camerastub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CameraServer {
	public final Map<String, String> params = new ConcurrentHashMap<String, String>();
	private final HttpServer server;
	public final File dataDir;
	private final String user, pwd;

	public CameraServer(int port, File dataDir, String user, String pwd) throws IOException {
		this.dataDir = dataDir;
		this.user = user;
		this.pwd = pwd;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());
		String cgi = ex.getRequestURI().getPath().substring(1);
		boolean authorized = user.equals(q.get("user")) && pwd.equals(q.get("pwd"));
		if (cgi.equals("check_user.cgi")) {
			reply(ex, authorized ? 200 : 401, "{\"error\":" + (authorized ? 0 : -1) + "}");
		} else if (!authorized) {
			reply(ex, 200, "{\"error\":-1}");
		} else if (cgi.equals("wifi_scan.cgi")) {
			File f = new File(dataDir, "networks.json");
			reply(ex, 200, "{\"error\":0,\"ap\":" + (f.exists() ? Files.readString(f.toPath()) : "[]") + "}");
		} else if (cgi.equals("set_params.cgi")) {
			params.putAll(q);
			reply(ex, 200, "{\"error\":0}");
		} else if (cgi.equals("get_params.cgi")) {
			StringBuilder sb = new StringBuilder("{\"error\":0");
			for (Map.Entry<String, String> e : params.entrySet()) {
				sb.append(",\"").append(e.getKey()).append("\":\"").append(e.getValue().replace("\"", "\\\"")).append('"');
			}
			reply(ex, 200, sb.append('}').toString());
		} else if (cgi.equals("get_properties.cgi")) {
			reply(ex, 200, "{\"error\":0}");
		} else if (cgi.equals("search_snapshot.cgi") || cgi.equals("search_record.cgi")) {
			String kind = cgi.equals("search_record.cgi") ? "record" : "snapshot";
			reply(ex, 200, search(kind, q.containsKey("to") ? Long.parseLong(q.get("to")) : Long.MAX_VALUE));
		} else if (cgi.equals("del_snapshot.cgi") || cgi.equals("del_record.cgi")) {
			File f = new File(new File(dataDir, cgi.equals("del_record.cgi") ? "record" : "snapshot"), q.get("name"));
			reply(ex, 200, "{\"error\":" + (f.delete() ? 0 : -1) + "}");
		} else if (cgi.equals("get_snapshot.cgi")) {
			File f = new File(new File(dataDir, "snapshot"), q.get("name"));
			byte[] data = f.exists() ? Files.readAllBytes(f.toPath()) : new byte[0];
			ex.sendResponseHeaders(f.exists() ? 200 : 404, data.length == 0 ? -1 : data.length);
			ex.getResponseBody().write(data);
			ex.close();
		} else {
			reply(ex, 404, "");
		}
	}

	/** The files of one folder, newest first, no newer than `to`, at most 200. */
	private String search(String kind, long to) {
		File[] files = new File(dataDir, kind).listFiles();
		List<File> list = new ArrayList<File>();
		for (File f : files == null ? new File[0] : files) {
			if (f.lastModified() / 1000 <= to) {
				list.add(f);
			}
		}
		list.sort(Comparator.comparingLong(File::lastModified).reversed());
		list = list.subList(0, Math.min(200, list.size()));
		StringBuilder sb = new StringBuilder("{\"result\":" + list.size() + ",\"" + kind + "\":[");
		for (int i = 0; i < list.size(); i++) {
			sb.append(i > 0 ? "," : "").append("{\"name\":\"").append(list.get(i).getName())
					.append("\",\"start_time\":").append(list.get(i).lastModified() / 1000).append('}');
		}
		return sb.append("]}").toString();
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<String, String>();
		for (String kv : raw == null ? new String[0] : raw.split("&")) {
			String[] p = kv.split("=", 2);
			if (p[0].length() > 0) {
				q.put(URLDecoder.decode(p[0], StandardCharsets.UTF_8),
						p.length > 1 ? URLDecoder.decode(p[1], StandardCharsets.UTF_8) : "");
			}
		}
		return q;
	}

	private static void reply(HttpExchange ex, int status, String body) throws IOException {
		byte[] data = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/plain");
		ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(data);
		}
	}

	public static void main(String[] args) throws IOException {
		CameraServer s = new CameraServer(Integer.parseInt(args[0]), new File(args[1]),
				args.length > 3 ? args[2] : "admin", args.length > 3 ? args[3] : "");
		System.out.println("camera stand-in on port " + s.getPort() + " over " + Arrays.toString(args));
	}
}
