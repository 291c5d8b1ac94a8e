package com.obtano.gazelle;

import com.google.gson.JsonParser;
import org.junit.Test;

import java.io.File;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The desktop launcher started as the README says, under Xvfb from target/run, and stopped through its monitor port. */
public class LauncherTest {

	@Test
	public void startsServesHeartbeatAndStopsOnMonitorPort() throws Exception {
		Process process = new ProcessBuilder("xvfb-run", "-a", System.getProperty("java.home") + "/bin/java",
				"--add-exports", "java.xml.crypto/com.sun.org.apache.xml.internal.security.utils=ALL-UNNAMED",
				"--add-opens", "java.base/java.lang=ALL-UNNAMED", "--add-opens", "java.base/java.util=ALL-UNNAMED", "-cp", "war/WEB-INF/classes:war/WEB-INF/lib/*",
				"com.obtano.gazelle.server.standalone.GazelleStandAlone", "-h2", "-noappdata")
				.directory(new File("target/run")).redirectErrorStream(true).redirectOutput(new File("target/launcher.log")).start();
		try {
			HttpRequest heartbeat = HttpRequest.newBuilder(URI.create("http://localhost:10100/api?action=heartbeat")).build();
			int status = -1;
			for (long end = System.currentTimeMillis() + 120000; status != 0 && process.isAlive() && System.currentTimeMillis() < end; Thread.sleep(1000)) {
				try {
					status = new JsonParser().parse(HttpClient.newHttpClient().send(heartbeat, HttpResponse.BodyHandlers.ofString()).body()).getAsJsonObject().get("status").getAsInt();
				} catch (Exception e) {
				}
			}
			assertEquals("see target/launcher.log", 0, status);
			try (Socket monitor = new Socket("localhost", 10101)) {
				monitor.getOutputStream().write("\r\n".getBytes());
			}
			assertTrue(process.waitFor(60, TimeUnit.SECONDS));
			assertEquals(0, process.exitValue());
		} finally {
			process.descendants().forEach(ProcessHandle::destroyForcibly);
			process.destroyForcibly();
		}
	}
}
