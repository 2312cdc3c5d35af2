package it.smi.adex.exception;

/**
 * Errore di validazione di un XML rispetto al suo XSD; il messaggio spiega all'utente cosa fare.
 */
public class ValidationException extends Exception {

	private static final long serialVersionUID = 1L;

	public ValidationException(String message) {
		super(message);
	}
}
