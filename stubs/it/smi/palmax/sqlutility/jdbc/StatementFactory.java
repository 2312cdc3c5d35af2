/*
 * STAND-IN: sostituto minimo della libreria SQL esterna it.smi.palmax.sqlutility, che qui non si
 * puo' avere. Contiene solo cio' che il programma chiama.
 */
package it.smi.palmax.sqlutility.jdbc;

import it.smi.adex.utils.adexutils.SettingsUtils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.log4j.Logger;

/**
 * Statement preparati su un'unica connessione JDBC in autocommit, aperta alla prima richiesta con
 * URL, utente e password delle impostazioni.
 */
public class StatementFactory {

	private static final Logger log = Logger.getLogger(StatementFactory.class);
	private static Connection connection;

	public static synchronized PreparedStatement newPreparedStatement(String sql) throws SQLException {
		if (connection == null || connection.isClosed()) {
			SettingsUtils settings = SettingsUtils.getInstance();
			connection = DriverManager.getConnection(settings.getJdbcUrl(), settings.getJdbcUser(), settings.getJdbcPassword());
		}
		return connection.prepareStatement(sql);
	}

	/** Chiude lo statement; un errore in chiusura viene solo registrato. */
	public static void close(PreparedStatement ps) {
		if (ps == null) {
			return;
		}
		try {
			ps.close();
		} catch (SQLException e) {
			log.error("Errore in chiusura statement: " + e);
		}
	}
}
