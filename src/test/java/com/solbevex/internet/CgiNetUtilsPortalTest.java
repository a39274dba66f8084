/*
 * Tests CgiNetUtils against local servers. The first test points CGI_HEAD and
 * CGI_VERSION_UPDATE_HEAD at an in-process HTTP server that answers by the act= prefix of each
 * query and records every query. It then checks the session returned by login, the escaping of the
 * login query, the list sizes, and that calls without a session send nothing. The second test
 * serves a picture from a CameraServer data folder and loads it with getHttpBitmap.
 */
package com.solbevex.internet;

import static org.junit.Assert.*;

import android.graphics.Bitmap;

import camerastub.CameraServer;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CgiNetUtilsPortalTest {

	@Test
	public void portalCallsParseTheAnswersOfALocalServer() throws Exception {
		final List<String> queries = new ArrayList<String>();
		// Port 0 lets the system choose a free port, which is read back for base.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			String q = ex.getRequestURI().getRawQuery();
			queries.add(q);
			// Order matters here: getalarm_file and getalarms must be tested before getalarm,
			// which is a prefix of both. Each list answer has a different length, so every size
			// check below tells which branch answered.
			String body = q.startsWith("act=login") ? "sid-42"
					: q.startsWith("act=getobjs") ? "{\"data\":[{},{}]}"
					: q.startsWith("act=getalarm_file") ? "{\"data\":[{},{},{}]}"
					: q.startsWith("act=getalarms") ? "{\"data\":[{}]}"
					: q.startsWith("act=getalarm") ? "{\"data\":[{},{},{},{}]}"
					: "{}";
			byte[] data = body.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, data.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(data);
			}
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		CgiNetUtils.CGI_HEAD = base + "/client.php?";
		CgiNetUtils.CGI_VERSION_UPDATE_HEAD = base + "/api.php?type=6&version=";
		try {
			assertEquals("sid-42", CgiNetUtils.login("me@home", "p&w", null, null));
			// The @ and & in the user name and password must be percent-escaped so they cannot
			// split the query.
			assertEquals("act=login&username=me%40home&password=p%26w", queries.get(0));
			assertEquals(2, CgiNetUtils.getCamList("sid-42").size());
			assertEquals(4, CgiNetUtils.getAlarmLogs(7, "sid-42").size());
			assertEquals(3, CgiNetUtils.getLogsDetail(9, "sid-42").size());
			assertEquals(1, CgiNetUtils.refreshAlarmsState("sid-42").size());
			// The version query matches no prefix and gets the "{}" answer.
			assertNotNull(CgiNetUtils.getNewVersion("1.0"));
			// without a session nothing is asked and the lists are empty
			int asked = queries.size();
			assertTrue(CgiNetUtils.getCamList(null).isEmpty());
			assertTrue(CgiNetUtils.getAlarmLogs(7, null).isEmpty());
			assertEquals(asked, queries.size());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void alarmPictureComesFromTheCamera() throws Exception {
		File data = Files.createTempDirectory("camera").toFile();
		new File(data, "alarm").mkdir();
		// The picture is placed as alarm/1.png in the camera's data folder.
		Files.copy(Paths.get("src/main/res/drawable/alarm_on.png"), new File(data, "alarm/1.png").toPath());
		CameraServer camera = new CameraServer(0, data, "admin", "secret");
		try {
			Bitmap b = CgiNetUtils.getHttpBitmap("127.0.0.1", camera.getPort(), "admin", "secret", 0);
			// 24 is the width of the copied alarm_on.png. Asking with 1 instead of 0 finds no
			// picture and returns null.
			assertEquals(24, b.getWidth());
			assertNull(CgiNetUtils.getHttpBitmap("127.0.0.1", camera.getPort(), "admin", "secret", 1));
		} finally {
			camera.stop();
		}
	}
}
