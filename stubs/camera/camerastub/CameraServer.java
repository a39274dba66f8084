/*
 * Stand-in for the IP camera's own HTTP CGI server (the camera is a device that can't be had
 * here). It serves, for one account, the CGIs that the app calls, over a data folder:
 *   networks.json       the networks the camera sees (a JSON array of ssid, rssi, auth, type, encrypt)
 *   snapshot/, record/  the files on its TF card (the card is there when either is); a file's
 *                       time is its start_time
 *   alarm/              the alarm pictures; alarm_snapshots.cgi?number=N serves the N-th by name, from 0
 *   camera.properties   alarm_status (alarm type) and temperature_status (hundredths of a degree)
 * set_params.cgi keeps the parameters it was sent in `params`; `/` is a page that lists them.
 * get_properties.cgi answers the camera's state: free space of the card in percent (rounded up, so
 * that a card with room left never reads as full) and its size in MB, the Wi-Fi level (rssi of
 * the network last set as wifi_ssid), alarm type and temperature.
 * Run alone: java camerastub.CameraServer PORT DATA_FOLDER [USER PASSWORD]
 */
package camerastub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileReader;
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
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
		if (cgi.isEmpty()) {
			StringBuilder sb = new StringBuilder("<html><body><h1>Camera settings</h1><ul>");
			for (Map.Entry<String, String> e : params.entrySet()) {
				sb.append("<li>").append(html(e.getKey())).append(": ").append(html(e.getValue())).append("</li>");
			}
			reply(ex, 200, "text/html", sb.append("</ul></body></html>").toString().getBytes(StandardCharsets.UTF_8));
		} else if (cgi.equals("check_user.cgi")) {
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
			reply(ex, 200, properties());
		} else if (cgi.equals("search_snapshot.cgi") || cgi.equals("search_record.cgi")) {
			String kind = cgi.equals("search_record.cgi") ? "record" : "snapshot";
			reply(ex, 200, search(kind, q.containsKey("to") ? Long.parseLong(q.get("to")) : Long.MAX_VALUE));
		} else if (cgi.equals("del_snapshot.cgi") || cgi.equals("del_record.cgi")) {
			File f = new File(new File(dataDir, cgi.equals("del_record.cgi") ? "record" : "snapshot"), q.get("name"));
			reply(ex, 200, "{\"error\":" + (f.delete() ? 0 : -1) + "}");
		} else if (cgi.equals("get_snapshot.cgi") || cgi.equals("get_record.cgi")) {
			sendFile(ex, new File(new File(dataDir, cgi.equals("get_record.cgi") ? "record" : "snapshot"), q.get("name")));
		} else if (cgi.equals("alarm_snapshots.cgi")) {
			String[] names = new File(dataDir, "alarm").list();
			names = names == null ? new String[0] : names;
			Arrays.sort(names);
			int n = Integer.parseInt(q.get("number"));
			sendFile(ex, new File(new File(dataDir, "alarm"), n >= 0 && n < names.length ? names[n] : ""));
		} else {
			reply(ex, 404, "");
		}
	}

	/** The camera's state, as its get_properties.cgi tells it. */
	private String properties() throws IOException {
		boolean card = new File(dataDir, "snapshot").isDirectory() || new File(dataDir, "record").isDirectory();
		long total = card ? dataDir.getTotalSpace() : 0;
		int level = 0;
		File nets = new File(dataDir, "networks.json");
		if (params.containsKey("wifi_ssid") && nets.exists()) {
			Pattern ssid = Pattern.compile("\"ssid\"\\s*:\\s*\"" + Pattern.quote(params.get("wifi_ssid")) + "\"");
			Matcher net = Pattern.compile("\\{[^{}]*\\}").matcher(Files.readString(nets.toPath()));
			while (net.find()) {
				Matcher rssi = Pattern.compile("\"rssi\"\\s*:\\s*(-?\\d+)").matcher(net.group());
				if (ssid.matcher(net.group()).find() && rssi.find()) {
					level = Integer.parseInt(rssi.group(1));
				}
			}
		}
		Properties settings = new Properties();
		File f = new File(dataDir, "camera.properties");
		if (f.exists()) {
			try (FileReader in = new FileReader(f)) {
				settings.load(in);
			}
		}
		return "{\"error\":0,\"disk_status\":" + (total > 0 ? (dataDir.getUsableSpace() * 100 + total - 1) / total : 0)
				+ ",\"disk_capability\":" + total / (1024 * 1024) + ",\"wifi_signal_level\":" + level
				+ ",\"alarm_status\":" + settings.getProperty("alarm_status", "0")
				+ ",\"temperature_status\":" + settings.getProperty("temperature_status", "0") + "}";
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

	private static String html(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;");
	}

	/** The file's bytes, or 404 when there is no such file. */
	private static void sendFile(HttpExchange ex, File f) throws IOException {
		boolean found = f.isFile();
		reply(ex, found ? 200 : 404, "application/octet-stream", found ? Files.readAllBytes(f.toPath()) : new byte[0]);
	}

	private static void reply(HttpExchange ex, int status, String body) throws IOException {
		reply(ex, status, "text/plain", body.getBytes(StandardCharsets.UTF_8));
	}

	private static void reply(HttpExchange ex, int status, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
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
