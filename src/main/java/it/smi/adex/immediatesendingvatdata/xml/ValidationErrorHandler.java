package it.smi.adex.immediatesendingvatdata.xml;

import org.xml.sax.ErrorHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.LocatorImpl;

/**
 * Gestore degli errori della validazione XSD: il primo errore ferma la validazione con la sua
 * SAXParseException e ne conserva la posizione, che estraiErrore legge con getLocator.
 */
public class ValidationErrorHandler implements ErrorHandler {

	private LocatorImpl locator = new LocatorImpl();

	public Locator getLocator() {
		return locator;
	}

	@Override
	public void warning(SAXParseException exception) {
		// gli avvisi non rendono il file non valido
	}

	@Override
	public void error(SAXParseException exception) throws SAXParseException {
		fatalError(exception);
	}

	@Override
	public void fatalError(SAXParseException exception) throws SAXParseException {
		locator.setSystemId(exception.getSystemId());
		locator.setLineNumber(exception.getLineNumber());
		locator.setColumnNumber(exception.getColumnNumber());
		throw exception;
	}
}
