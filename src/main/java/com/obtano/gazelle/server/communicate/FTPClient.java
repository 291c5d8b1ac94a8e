/*
 * Uploads one local file to an FTP server over a control connection and a passive-mode data
 * connection. uploadFile drives the whole exchange in order: greeting, login, binary type, PASV,
 * STOR, the byte transfer and the final reply. command and readReply use the reader and writer
 * fields that uploadFile sets on each call, so they work only while uploadFile holds the control
 * socket open, and calls on one instance must not overlap. expect turns any reply whose first
 * digit is not the wanted class into an IOException carrying the reply text.
 */
package com.obtano.gazelle.server.communicate;

import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Minimal FTP client (RFC 959, passive mode, binary) that uploads one file. The host may carry a
 * port as "host:port"; the default is 21.
 */
public class FTPClient {
	static GazelleLogger logger = GazelleLoggerFactory.getLogger(FTPClient.class);

	static final int TIMEOUT = 30000;
	static final Pattern PASV_PATTERN = Pattern.compile("(\\d+),(\\d+),(\\d+),(\\d+),(\\d+),(\\d+)");

	private final String host;
	private final int port;
	private final String username;
	private final String password;

	private BufferedReader reader;
	private Writer writer;

	public FTPClient(String host, String username, String password) {
		// The port is split off at the last colon, and only when that colon is not the first
		// character: "files:2121" gives host "files" and port 2121. A non-numeric port throws
		// NumberFormatException.
		int colon = host.lastIndexOf(':');
		this.host = colon > 0 ? host.substring(0, colon) : host;
		this.port = colon > 0 ? Integer.parseInt(host.substring(colon + 1)) : 21;
		this.username = username;
		this.password = password;
	}

	/**
	 * Stores the local file under remoteName in the login directory. Any refusal throws IOException
	 * with the server's reply.
	 */
	public void uploadFile(String localPath, String remoteName) throws IOException {
		String methodName = "uploadFile";
		logger.enterMethod(methodName, host, port, localPath, remoteName);
		// The socket is opened before the try, so the finally block only ever closes a socket that
		// connected.
		Socket control = new Socket(host, port);
		try {
			control.setSoTimeout(TIMEOUT);
			reader = new BufferedReader(new InputStreamReader(control.getInputStream(), "UTF-8"));
			writer = new OutputStreamWriter(control.getOutputStream(), "UTF-8");
			// The server greets with a 2xx reply before it accepts any command.
			expect(readReply(), '2');
			String reply = command("USER " + username);
			// A 3xx reply to USER asks for a password; a 2xx reply means the login is already
			// complete and PASS is not sent.
			if (reply.startsWith("3")) {
				reply = command("PASS " + password);
			}
			expect(reply, '2');
			// Binary type keeps the file's bytes from any line-ending translation.
			expect(command("TYPE I"), '2');
			String pasv = command("PASV");
			expect(pasv, '2');
			// The search starts after the reply code, so only the numbers inside the reply text
			// are matched.
			Matcher m = PASV_PATTERN.matcher(pasv.substring(3));
			if (!m.find()) {
				throw new IOException("FTP : " + pasv);
			}
			String dataHost = m.group(1) + "." + m.group(2) + "." + m.group(3) + "." + m.group(4);
			int dataPort = Integer.parseInt(m.group(5)) * 256 + Integer.parseInt(m.group(6));
			// In passive mode the client connects to the announced port before sending STOR, and
			// the server answers with a 1xx preliminary reply.
			Socket data = new Socket(dataHost, dataPort);
			try {
				expect(command("STOR " + remoteName), '1');
				OutputStream out = data.getOutputStream();
				InputStream in = new FileInputStream(localPath);
				try {
					byte[] buffer = new byte[8192];
					int count;
					while ((count = in.read(buffer)) != -1) {
						out.write(buffer, 0, count);
					}
				} finally {
					in.close();
				}
				// Closing the data stream marks the end of the file; only then does the server
				// send the completion reply read below.
				out.close();
			} finally {
				data.close();
			}
			expect(readReply(), '2');
			// The reply to QUIT is read but not checked, because the upload has already been
			// confirmed.
			command("QUIT");
		} finally {
			control.close();
		}
		logger.exitMethod(methodName);
	}

	private String command(String line) throws IOException {
		writer.write(line + "\r\n");
		writer.flush();
		return readReply();
	}

	/**
	 * The last line of a reply; a multi-line reply "nnn-" ends with a line "nnn ".
	 */
	private String readReply() throws IOException {
		String line = reader.readLine();
		if (line == null) {
			throw new IOException("FTP : connection closed");
		}
		// For a multi-line reply such as "230-Welcome" ... "230 Logged in", lines are skipped
		// until "230 " and that last line is returned.
		if (line.length() > 3 && line.charAt(3) == '-') {
			String end = line.substring(0, 3) + " ";
			while (line != null && !line.startsWith(end)) {
				line = reader.readLine();
			}
			if (line == null) {
				throw new IOException("FTP : connection closed");
			}
		}
		return line;
	}

	private void expect(String reply, char code) throws IOException {
		// An empty reply line makes charAt throw StringIndexOutOfBoundsException instead of
		// IOException.
		if (reply.charAt(0) != code) {
			throw new IOException("FTP : " + reply);
		}
	}
}
