package it.smi.adex.immediatesendingvatdata.xml;

import com.sun.xml.bind.marshaller.NamespacePrefixMapper;

/**
 * Prefissi dei due namespace SII negli XML generati: sii per i tipi comuni, siiLR per i libri
 * registro. Gli altri namespace tengono il prefisso suggerito da JAXB.
 */
public class ImmediateSendingNamespacePrefixMapper extends NamespacePrefixMapper {

	private static final String SII = "https://www2.agenciatributaria.gob.es/static_files/common/internet/dep/aplicaciones/es/aeat/ssii/fact/ws/SuministroInformacion.xsd";
	private static final String SII_LR = "https://www2.agenciatributaria.gob.es/static_files/common/internet/dep/aplicaciones/es/aeat/ssii/fact/ws/SuministroLR.xsd";

	@Override
	public String getPreferredPrefix(String namespaceUri, String suggestion, boolean requirePrefix) {
		if (SII.equals(namespaceUri)) {
			return "sii";
		}
		if (SII_LR.equals(namespaceUri)) {
			return "siiLR";
		}
		return suggestion;
	}
}
