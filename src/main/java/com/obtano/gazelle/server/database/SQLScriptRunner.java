package com.obtano.gazelle.server.database;

import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Runs an SQL script: a statement ends with ';' at the end of a line, lines starting with "--"
 * are skipped.
 */
public class SQLScriptRunner {
	static GazelleLogger logger = GazelleLoggerFactory.getLogger(SQLScriptRunner.class);

	private final Connection connection;
	private final boolean autoCommit;
	private final boolean stopOnError;

	public SQLScriptRunner(Connection connection, boolean autoCommit, boolean stopOnError) {
		this.connection = connection;
		this.autoCommit = autoCommit;
		this.stopOnError = stopOnError;
	}

	/**
	 * Without auto-commit the script is committed at its end. With stopOnError the first failing
	 * statement is thrown; otherwise it is logged and the rest run.
	 */
	public void runScript(Reader reader) throws IOException, SQLException {
		String methodName = "runScript";
		connection.setAutoCommit(autoCommit);
		BufferedReader lineReader = new BufferedReader(reader);
		StringBuilder command = new StringBuilder();
		String line;
		while ((line = lineReader.readLine()) != null) {
			String trimmed = line.trim();
			if (trimmed.isEmpty() || trimmed.startsWith("--")) {
				continue;
			}
			if (trimmed.endsWith(";")) {
				command.append(trimmed, 0, trimmed.length() - 1);
				execute(command.toString(), methodName);
				command.setLength(0);
			} else {
				command.append(trimmed).append('\n');
			}
		}
		if (command.toString().trim().length() > 0) {
			execute(command.toString(), methodName);
		}
		if (!autoCommit) {
			connection.commit();
		}
	}

	private void execute(String sql, String methodName) throws SQLException {
		Statement statement = connection.createStatement();
		try {
			statement.execute(sql);
		} catch (SQLException e) {
			if (stopOnError) {
				throw new SQLException(e.getMessage() + " : " + sql, e.getSQLState(), e.getErrorCode(), e);
			}
			logger.exception(methodName, e);
		} finally {
			statement.close();
		}
	}
}
