package it.smi.adex.immediatesendingvatdata;

import it.smi.adex.immediatesendingvatdata.xml.CreateXmlSpain;
import it.smi.adex.utils.adexutils.SettingsUtils;

import java.io.File;
import java.math.BigDecimal;

/**
 * Avvio da riga di comando: <anno> <mese> <tipo invio> <progressivo> [whereAgg]. Crea gli XML SII
 * delle fatture emesse e ricevute del periodo e aggiorna lo stato del record A.
 */
public class ImmediateSendingVatDataSpain {

	public static void main(String[] args) {
		// cartella dei file temporanei e cartella di output, se mancano
		new File(System.getProperty("user.home") + File.separator + "Fiscality" + File.separator + "workspace").mkdirs();
		new File(SettingsUtils.getInstance().getNoIxServiceDirectoryPathSpain()).mkdirs();

		boolean errori = CreateXmlSpain.createXml(args[0], args[1], args[2], new BigDecimal(args[3]), false,
				args.length > 4 ? args[4] : "");
		if (errori) {
			System.out.println("XML generati con errori: vedere i file .log in " + SettingsUtils.getInstance().getNoIxServiceDirectoryPathSpain());
			System.exit(1);
		}
		System.out.println("XML generati senza errori in " + SettingsUtils.getInstance().getNoIxServiceDirectoryPathSpain());
	}
}
