/*
 * STAND-IN: sostituto minimo della libreria SQL esterna it.smi.palmax.sqlutility, che qui non si
 * puo' avere. Contiene solo cio' che il programma chiama.
 */
package it.smi.palmax.sqlutility;

import it.smi.adex.utils.adexutils.SettingsUtils;

/**
 * Nomi qualificati dei file (tabelle) del database, nella libreria delle impostazioni.
 */
public class SqlLibrary {

	private static final SqlLibrary instance = new SqlLibrary();

	public static SqlLibrary getInstance() {
		return instance;
	}

	/** Restituisce LIBRERIA.FILE, es. CGELIB.CGETB00F. */
	public String getFileLibraryName(String file) {
		return SettingsUtils.getInstance().getLibrary() + "." + file;
	}
}
