package it.smi.adex.utils.adexutils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Impostazioni del programma, lette una volta da <user.home>/Fiscality/settings.properties,
 * accanto alla cartella workspace: cartella di output per la Spagna e connessione al database che
 * contiene i file CGET.
 */
public class SettingsUtils {

	private static final Logger log = Logger.getLogger(SettingsUtils.class);
	private static SettingsUtils instance;
	private Properties settings = new Properties();

	private SettingsUtils() {
		File file = new File(System.getProperty("user.home") + File.separator + "Fiscality" + File.separator + "settings.properties");
		try (InputStream in = new FileInputStream(file)) {
			settings.load(in);
		} catch (IOException e) {
			log.error("Errore in lettura impostazioni " + file.getAbsolutePath() + ": " + e);
		}
	}

	public static synchronized SettingsUtils getInstance() {
		if (instance == null) {
			instance = new SettingsUtils();
		}
		return instance;
	}

	/** Cartella in cui vengono pubblicati gli XML SII e i log degli XML scartati. */
	public String getNoIxServiceDirectoryPathSpain() {
		return settings.getProperty("noIxServiceDirectoryPathSpain");
	}

	public String getJdbcUrl() {
		return settings.getProperty("jdbcUrl");
	}

	public String getJdbcUser() {
		return settings.getProperty("jdbcUser", "");
	}

	public String getJdbcPassword() {
		return settings.getProperty("jdbcPassword", "");
	}

	/** Libreria (schema) che contiene CGETA00F, CGETB00F e CGETC00F. */
	public String getLibrary() {
		return settings.getProperty("library");
	}
}
