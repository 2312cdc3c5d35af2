package it.smi.adex.ixconfiguration;

import java.net.URL;

/**
 * Risorse del programma lette dal classpath.
 */
public class ReadResources {

	/**
	 * XSD dei libri registro SII (SuministroLR), che importa quello dei tipi comuni accanto a sé.
	 */
	public static URL getDatiFatturaSpainXMLXSD() {
		return ReadResources.class.getResource("/xsd/SuministroLR.xsd");
	}
}
