/*
 * Reads the data for one Spanish VAT submission from database tables and hands it out field by
 * field to the code that builds the XML messages, writing back on each invoice row the name of the
 * file it went into. All state is static, so one reading runs at a time. initialize binds the
 * period keys, reads the CGETA00F header once and opens a cursor over the matching CGETB00F
 * invoices. Each next call moves to one invoice, copies its columns into the fields and stamps the
 * row with the current file name. For that invoice the getDetalle methods walk its numbered slot
 * columns one slot per call, and the init methods for grouped and rectified invoices open CGETC00F
 * cursors that the matching get methods step through.
 */
package it.smi.adex.immediatesendingvatdata.xml;

import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministroinformacion.BienInversionType;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministroinformacion.CausaExencionType;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministroinformacion.ClaveTipoComunicacionType;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministroinformacion.ClaveTipoFacturaType;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministroinformacion.CompletaSinDestinatarioType;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministroinformacion.CountryType2;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministroinformacion.CuponType;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministroinformacion.DeducirEnPeriodoPosteriorType;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministroinformacion.EmitidaPorTercerosType;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministroinformacion.MacrodatoType;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministroinformacion.RegPrevioGGEEoREDEMEoCompetenciaType;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministroinformacion.SimplificadaCualificadaType;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministroinformacion.TipoOperacionSujetaNoExentaType;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministroinformacion.VariosDestinatariosType;

import it.smi.adex.utils.ixutils.Base36;
import it.smi.palmax.sqlutility.SqlLibrary;
import it.smi.palmax.sqlutility.jdbc.StatementFactory;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.GregorianCalendar;

import org.apache.log4j.Logger;

/**
 * Holds no instances and every member is static, so the fields below describe the current invoice
 * of the single reading in progress and are overwritten by each call to next.
 */
public class ReadingArchivesSpain {
	private static final Logger log = Logger.getLogger(ReadingArchivesSpain.class);	

	// Statement e recordset per la lettura degli archivi
	private static String sqlCgdtB = "";
	/**
	 * The invoice cursor and its statement stay open across calls to next; they are closed and set
	 * to null when next reaches the end of data.
	 */
	private static PreparedStatement preparedStatementCgdtB = null;
	private static ResultSet resultSetCgdtB = null;
	private static String sqlCgdtCAgr = "";
	/**
	 * Cursors over the linked rows of the current invoice. Each init method closes only its own
	 * previous statement before preparing a new one, so the grouped and rectified cursors can be
	 * open at the same time.
	 */
	private static PreparedStatement preparedStatementCgdtCAgr = null;
	private static ResultSet resultSetCgdtCAgr = null;
	private static String sqlCgdtCRect = "";
	private static PreparedStatement preparedStatementCgdtCRect = null;
	private static ResultSet resultSetCgdtCRect = null;	
	private static String sqlCgdtA = "";
	/**
	 * The header statement is opened and closed inside initialize and is not used after that.
	 */
	private static PreparedStatement preparedStatementCgdtA = null;
	private static ResultSet resultSetCgdtA = null;	

	// Update di CGETB00F per salvare il nome del file xml
	private static String updateCgdtb00f = "";
	/**
	 * Prepared once per initialize and reused by setXmlFile for every invoice row, with all its
	 * parameters rebound on each call.
	 */
	private static PreparedStatement psUpdateCgdtb00f;

	// Criteri di ricerca obbligatori
	private static String year = "";
	private static String month = "";
	private static String sendType = "";
	private static BigDecimal progressive = null;

	// Criterio selezione sezione fatture
	private static String invoiceType = "";
	
	/**
	 * Counts the invoices fetched since the last "I" marker. next resets it to zero when it
	 * reaches 10000, and initialize resets it for a new reading.
	 */
	private static int countInvoices = 0;
	
	/**
	 * Becomes true once the invoice query has run and stays true while next keeps finding rows. It
	 * is false after end of data or a failed fetch, and initialize returns it.
	 */
	private static Boolean isFetched = false;

	private static String numeroCampo = "";
	
	//chiavi identificative del record in tabella
	private static String vatRegister = "";
	/**
	 * Together with vatRegister and operationNumber, these keys of the current invoice row select
	 * the row that setXmlFile updates and the linked CGETC00F rows. They change only when next
	 * fetches a row.
	 */
	private static String operationYear = "";
	private static BigDecimal operationNumber = BigDecimal.ZERO;
	
	private static Base36 base36 = null;
	private static GregorianCalendar calendar = new GregorianCalendar();
	private static String base36Str = "";
	
	private static String nombreRazon = null;
	private static String nifRepresentante = null;
	private static String nif = null;
	private static String tipoComunicacion = null;
	private static BigDecimal ejercicio = null;
	private static String periodo = null;
	
	private static String nifEmisor = null;
	
	private static String numSerieFacturaEmisor = null;
	private static String numSerieFacturaEmisorAgr = null; // solo CGETC00F
	private static String numSerieFacturaEmisorRect = null; // solo CGETC00F
	
	private static String numSerieFacturaEmisorResumenFin = null;
	
	private static BigDecimal fechaExpedicionFacturaEmisor = null;
	private static BigDecimal fechaExpedicionFacturaEmisorAgr = null; // solo CGETC00F
	private static BigDecimal fechaExpedicionFacturaEmisorRect = null; // solo CGETC00F
	
	private static String tipoFactura = null;
	private static String tipoRectificativa = null;
	private static BigDecimal baseRectificada = null;
	private static BigDecimal cuotaRectificada = null;
	private static BigDecimal cuotaDeducible = null;
	private static String aDeducirEnPeriodoPosterior = null;
	private static BigDecimal ejercicioDeduccion = null;
	private static String periodoDeduccion = null;
	private static BigDecimal cuotaRecargoRectificado = null;
	private static BigDecimal fechaOperacion = null;
	private static String claveRegimenEspecialOTrascendencia = null;
	private static String claveRegimenEspecialOTrascendenciaAdicional1 = null;
	private static String claveRegimenEspecialOTrascendenciaAdicional2 = null;
	private static String numRegistroAcuerdoFacturacion = null;
	private static BigDecimal importeTotal = null;
	private static BigDecimal baseImponibleACoste = null;
	private static String descripcionOperacion = null;
	private static String refExterna = null;
	
	private static String facturaSimplificadaArticulos7273 = null;
	private static BigDecimal importeTransmisionSujetoAIva = null;
	private static String emitidaPorTerceros = null;
	private static String variosDestinatarios = null;
	private static String cupon = null;
	private static String facturaSinIdentifDestinatarioAritculo61D = null;
	
	private static String nombreRazonContraparte = null;
	private static String nifRepresentanteContraparte = null;
	
	private static String nombreRazonEntidadSucedida = null;
	private static String nifEntidadSucedida = null;

	private static String regPrevioGGEEoREDEMEoCompetencia = null;
	private static String macrodato = null;
	private static String facturacionDispAdicionalTerceraYsextayDelMercadoOrganizadoDelGas = null;
	
	private static String nifContraparte = null;
	private static String codigoPais = null;
	private static String idType = null;
	private static String id = null;
	
	private static String causaExencion1 = null;
	private static BigDecimal baseImponible1 = null;
	private static String causaExencion2 = null;
	private static BigDecimal baseImponible2 = null;
	private static String causaExencion3 = null;
	private static BigDecimal baseImponible3 = null;
	private static String causaExencion4 = null;
	private static BigDecimal baseImponible4 = null;
	private static String causaExencion5 = null;
	private static BigDecimal baseImponible5 = null;
	private static String causaExencion6 = null;
	private static BigDecimal baseImponible6 = null;
	private static String causaExencion7 = null;
	private static BigDecimal baseImponible7 = null;
	private static String tipoNoExenta = null;
	private static BigDecimal importePorArticulos714Otros = null;
	private static BigDecimal importeTaiReglasLocalizacion = null;
	
	/**
	 * This name is written into each invoice row. It keeps its value until setXmlName replaces it,
	 * so every row fetched in between is stamped with the same name.
	 */
	private static String xmlName = "";
	
	/**
	 * Slot counters for the getDetalle methods. Each counts the slots already read for the current
	 * invoice, is reset to zero by fetchInitializeCgdt and is advanced before each read, so the
	 * first read uses slot 1.
	 */
	private static BigDecimal inmueble = BigDecimal.ZERO;
	
	/**
	 * desgloseIva drives getDetalleIva, desgloseIva2 drives getDetalleIvaRec2 and desgloseIvaSer
	 * drives getDetalleIvaPrestacion. inversionSujetoPasivo, further down, drives
	 * getDetalleIvaRec.
	 */
	private static BigDecimal desgloseIva = BigDecimal.ZERO;
	private static BigDecimal desgloseIva2 = BigDecimal.ZERO;
	private static BigDecimal desgloseIvaSer = BigDecimal.ZERO;
	
	/**
	 * Values of the slot last read by getDetalleInMueble. They stay until its next call.
	 */
	private static BigDecimal situacionInmueble = BigDecimal.ZERO;
	private static String referenciaCatastral = "";
	private static String tipoDesglose = "";
	
	/**
	 * Values of the slot last read by getDetalleIva, exposed through the DI getters until the next
	 * call.
	 */
	private static BigDecimal tipoImpositivoDI = BigDecimal.ZERO;
	private static BigDecimal baseImponibleDI = BigDecimal.ZERO;
	private static BigDecimal cuotaRepercutidaDI = BigDecimal.ZERO;
	private static BigDecimal tipoRecargoEquivalenciaDI = BigDecimal.ZERO;
	private static BigDecimal cuotaRecargoEquivalenciaDI = BigDecimal.ZERO;
	
	/**
	 * Values of the slot last read by getDetalleIvaPrestacion.
	 */
	private static BigDecimal tipoImpositivoDIPrestacion = BigDecimal.ZERO;
	private static BigDecimal baseImponibleDIPrestacion = BigDecimal.ZERO;
	private static BigDecimal cuotaRepercutidaDIPrestacion = BigDecimal.ZERO;
	
	private static String causaExencionSer1 = "";
	private static BigDecimal baseImponibleSer1 = BigDecimal.ZERO;
	private static String causaExencionSer2 = "";
	private static BigDecimal baseImponibleSer2 = BigDecimal.ZERO;
	private static String causaExencionSer3 = "";
	private static BigDecimal baseImponibleSer3 = BigDecimal.ZERO;
	private static String causaExencionSer4 = "";
	private static BigDecimal baseImponibleSer4 = BigDecimal.ZERO;
	private static String causaExencionSer5 = "";
	private static BigDecimal baseImponibleSer5 = BigDecimal.ZERO;
	private static String causaExencionSer6 = "";
	private static BigDecimal baseImponibleSer6 = BigDecimal.ZERO;
	private static String causaExencionSer7 = "";
	private static BigDecimal baseImponibleSer7 = BigDecimal.ZERO;
	private static String tipoNoExentaSer = "";
	private static BigDecimal importePorArticulos714OtrosSer = BigDecimal.ZERO;
	private static BigDecimal importeTaiReglasLocalizacionSer = BigDecimal.ZERO;
	
	
	private static BigDecimal inversionSujetoPasivo = BigDecimal.ZERO;

	/**
	 * Values of the slot last read by getDetalleIvaRec.
	 */
	private static BigDecimal tipoImpositivoRec = BigDecimal.ZERO;
	private static BigDecimal baseImponibleRec = BigDecimal.ZERO;
	private static BigDecimal tipoRecargoEquivalenciaRec = BigDecimal.ZERO;
	private static BigDecimal cuotaRecargoEquivalenciaRec = BigDecimal.ZERO;
	private static BigDecimal cuotaSoportadaRec = BigDecimal.ZERO;
	private static String bienInversionRec = "";
	
	/**
	 * Values of the slot last read by getDetalleIvaRec2, which reads the same columns as
	 * getDetalleIva plus the compensation and investment-good columns.
	 */
	private static BigDecimal tipoImpositivoRec2 = BigDecimal.ZERO;
	private static BigDecimal baseImponibleRec2 = BigDecimal.ZERO;
	private static BigDecimal tipoRecargoEquivalenciaRec2 = BigDecimal.ZERO;
	private static BigDecimal cuotaRecargoEquivalenciaRec2 = BigDecimal.ZERO;
	private static BigDecimal porcentCompensacionReagYPRec2 = BigDecimal.ZERO;
	private static BigDecimal importeCompensacionReagYPRec2 = BigDecimal.ZERO;
	private static BigDecimal cuotaSoportadaRec2 = BigDecimal.ZERO;
	private static String bienInversionRec2 = "";
	
	private static BigDecimal fechaRegContable = BigDecimal.ZERO;

	/**
	 * Starts a reading. It stores the keys in the static fields, prepares the update, runs the
	 * header and invoice queries and returns isFetched, which the invoice query sets to true when
	 * it runs. It must come before next and before every getter, since they all read the cursor
	 * and fields it fills. Query failures are logged here and not rethrown.
	 */
	public static boolean initialize(String year, String month, String sendType, BigDecimal progressive, String invoiceType, String whereAgg) {
		ReadingArchivesSpain.year = year;
		ReadingArchivesSpain.month = month;
		ReadingArchivesSpain.sendType = sendType;
		ReadingArchivesSpain.progressive = progressive;
		ReadingArchivesSpain.invoiceType = invoiceType;
		base36 = new Base36();
		
		// No values are bound at this point; setXmlFile binds them later from the static fields
		// set just above.
		prepareSqlString(year, month, sendType, progressive);
		initializeRetrievingData(whereAgg);
		return isFetched;
	}

	/**
	 * Builds the UPDATE that writes the file name into NMFLBB of one invoice row. The row is keyed
	 * by period, send type, progressive and the three record keys, and restricted to ANNUBB = 0. A
	 * failure to prepare it is logged and not rethrown.
	 */
	private static void prepareSqlString(String year, String month, String sendType, BigDecimal progressive) {
		updateCgdtb00f = new StringBuilder("UPDATE ").append(SqlLibrary.getInstance().getFileLibraryName("CGETB00F"))
			.append(" SET NMFLBB = ? WHERE ANNOBB = ?")
			.append(" AND MESEBB = ?")
			.append(" AND TPIVBB = ?")
			.append(" AND PROGBB = ?")
			.append(" AND TPGIBB = ? AND AAPRBB = ? AND NONPBB = ? AND ANNUBB = 0").toString();
	
		try {
			// The statement of the previous initialize is closed before it is replaced.
			StatementFactory.close(psUpdateCgdtb00f);
			psUpdateCgdtb00f = StatementFactory.newPreparedStatement(updateCgdtb00f);
		} catch (SQLException e) {
			log.error(new StringBuilder("Errore in preparazione statement per aggiornamento nome file xml in CGETB00F: ").append(e).toString());
		}
	
	}

	/**
	 * Reads the submission header from CGETA00F and opens the invoice cursor over CGETB00F for the
	 * stored keys. Only the first header row is used; with none, the header fields keep their
	 * earlier values, which are null before the first reading. whereAgg is appended verbatim after
	 * the fixed conditions, so it has to be empty or begin with its own AND.
	 */
	private static void initializeRetrievingData(String whereAgg) {
		countInvoices = 0;

		sqlCgdtA = new StringBuilder("SELECT * FROM ").append(SqlLibrary.getInstance().getFileLibraryName("CGETA00F"))
			.append(" WHERE ANNOAA = ?")
			.append(" AND MESEAA = ?")
			.append(" AND TPIVAA = ?")
			.append(" AND PROGAA = ?").toString();

		try {
			preparedStatementCgdtA = StatementFactory.newPreparedStatement(sqlCgdtA);
			preparedStatementCgdtA.setString(1, year);
			preparedStatementCgdtA.setString(2, month);
			preparedStatementCgdtA.setString(3, sendType);
			preparedStatementCgdtA.setBigDecimal(4, progressive);
			resultSetCgdtA = preparedStatementCgdtA.executeQuery();
			// tipoComunicacion comes from TPIVAA, which the query has just matched against
			// sendType, so it equals the trimmed send type.
			if (resultSetCgdtA.next()) {
				nombreRazon = resultSetCgdtA.getString("DENOAA").trim();
				nifRepresentante = resultSetCgdtA.getString("NIRLAA").trim();
				nif = resultSetCgdtA.getString("PIVAAA").trim();
				tipoComunicacion = resultSetCgdtA.getString("TPIVAA").trim();
				periodo = resultSetCgdtA.getString("LIQUAA");
			} 
			// The header is read once, so its statement and cursor are closed here.
			StatementFactory.close(preparedStatementCgdtA);
		} catch (SQLException e) {
			log.error(new StringBuilder("Errore in lettura file CGETA00F: ").append(e).toString());
		}

		
		countInvoices = 0;

		// Selects the rows of the requested section (EMRCBB bound to invoiceType) whose state is
		// neither 'I' nor 'A' and whose MANUBB is blank or 'S'.
		sqlCgdtB = new StringBuilder("SELECT * FROM ").append(SqlLibrary.getInstance().getFileLibraryName("CGETB00F"))
			.append(" WHERE ANNOBB = ?")
			.append(" AND MESEBB = ?")
			.append(" AND TPIVBB = ?")
			.append(" AND PROGBB = ?")
			.append(" AND EMRCBB = ?")
			.append(" AND STATBB <> 'I' AND STATBB <> 'A' AND (MANUBB = ' ' OR MANUBB = 'S')").append(whereAgg).toString();

		try {
			preparedStatementCgdtB = StatementFactory.newPreparedStatement(sqlCgdtB);
			preparedStatementCgdtB.setString(1, year);
			preparedStatementCgdtB.setString(2, month);
			preparedStatementCgdtB.setString(3, sendType);
			preparedStatementCgdtB.setBigDecimal(4, progressive);
			preparedStatementCgdtB.setString(5, invoiceType);
			resultSetCgdtB = preparedStatementCgdtB.executeQuery();
			// Marks the cursor as opened; initialize returns this value to its caller.
			isFetched = true;
		} catch (SQLException e) {
			log.error(new StringBuilder("Errore in preparazione statement per lettura file CGETB00F: ").append(e).toString());
		}
				
	}
	
	// Restituisce "N" a fine lettura, "I" ogni 10000 fatture lette, altrimenti stringa vuota
	public static String next(boolean firstRecord) {
		// Once 10000 invoices have been read since the last reset, "I" is returned before the next
		// row is fetched, so that row is read and stamped after the caller has set the name of the
		// next file.
		if(countInvoices >= 10000) {
			countInvoices = 0;
			return "I";
		}
		
		try {
			// Each fetched row is copied into the fields and at once stamped with xmlName, so
			// setXmlName has to be called before the next call that reads the first row of a file.
			if(resultSetCgdtB.next()) {
				isFetched = true;
				// For example, after the 10000th row countInvoices is 10000. The following call
				// returns "I" without fetching, and the 10001st row is read by the call after that
				// and counted as 1.
				countInvoices++;
				fetchInitializeCgdt();
				setXmlFile();
			} else {
				// At end of data the record keys still hold the last invoice, so unless
				// firstRecord is set that row is updated again with the current xmlName. With
				// firstRecord set, no update is made.
				isFetched = false;
				if(! firstRecord) 
					setXmlFile();
			}
		} catch (SQLException e) {
			log.error(new StringBuilder("Errore in lettura file CGETB00F: ").append(e).toString());
			// A cursor that cannot advance ends the reading as at end of data.
			isFetched = false;
		}
		
		// End of data closes the invoice cursor and returns "N". Any further reading needs a new
		// initialize.
		if(! isFetched){
			try {
				resultSetCgdtB.close();
				preparedStatementCgdtB.close();
				resultSetCgdtB = null;
				preparedStatementCgdtB = null;
				return "N";
			} catch (SQLException e) {
				// If closing fails, the trace is printed and next falls through to return an empty
				// string instead of "N".
				e.printStackTrace();
			} 
		}
		
		return "";
		
	}
	
	/**
	 * Copies the current CGETB00F row into the fields and resets the four slot counters, so each
	 * getDetalle walk starts again at slot 1 for the new invoice. It reads the three record keys
	 * used by setXmlFile and by the CGETC00F queries, so it must run for a row before either of
	 * them. Text columns are trimmed, which turns all-blank codes into empty strings that most
	 * coded getters map to null.
	 */
	private static void fetchInitializeCgdt() throws SQLException {
		inmueble = BigDecimal.ZERO;
		
		desgloseIva = BigDecimal.ZERO;
		desgloseIvaSer = BigDecimal.ZERO;
		inversionSujetoPasivo = BigDecimal.ZERO;
		desgloseIva2 = BigDecimal.ZERO;
		
		// The year exposed by getEjercicio comes from each invoice row, not from the header.
		ejercicio = resultSetCgdtB.getBigDecimal("ANNOBB");
		vatRegister = resultSetCgdtB.getString("TPGIBB");
		operationYear = resultSetCgdtB.getString("AAPRBB");
		operationNumber = resultSetCgdtB.getBigDecimal("NONPBB");
		nifEmisor = resultSetCgdtB.getString("NIEMBB").trim();
		numSerieFacturaEmisor = resultSetCgdtB.getString("SERIBB").trim();
		numSerieFacturaEmisorResumenFin = resultSetCgdtB.getString("SERFBB").trim();
		fechaExpedicionFacturaEmisor = resultSetCgdtB.getBigDecimal("DTFTBB");
		tipoFactura = resultSetCgdtB.getString("TPFTBB").trim();
		fechaRegContable = resultSetCgdtB.getBigDecimal("DTRGBB");
		tipoRectificativa = resultSetCgdtB.getString("TPRTBB").trim();
		baseRectificada = resultSetCgdtB.getBigDecimal("IMPRBB");
		cuotaRectificada = resultSetCgdtB.getBigDecimal("IMSRBB");
		cuotaDeducible = resultSetCgdtB.getBigDecimal("IVDTBB");
		aDeducirEnPeriodoPosterior = resultSetCgdtB.getString("DTSUBB").trim();
		ejercicioDeduccion = resultSetCgdtB.getBigDecimal("ESDTBB");
		periodoDeduccion = resultSetCgdtB.getString("PRDTBB").trim();
		cuotaRecargoRectificado = resultSetCgdtB.getBigDecimal("RCRTBB");
		fechaOperacion = resultSetCgdtB.getBigDecimal("DTOPBB");
		claveRegimenEspecialOTrascendencia = resultSetCgdtB.getString("TPO1BB").trim();
		claveRegimenEspecialOTrascendenciaAdicional1 = resultSetCgdtB.getString("TPO2BB").trim();
		claveRegimenEspecialOTrascendenciaAdicional2 = resultSetCgdtB.getString("TPO3BB").trim();
		numRegistroAcuerdoFacturacion = resultSetCgdtB.getString("NRAFBB").trim();
		importeTotal = resultSetCgdtB.getBigDecimal("IMPOBB");
		baseImponibleACoste = resultSetCgdtB.getBigDecimal("IMFTBB");
		descripcionOperacion = resultSetCgdtB.getString("DSUPBB").trim();
		refExterna = resultSetCgdtB.getString("REEXBB").trim();
		
		facturaSimplificadaArticulos7273 = resultSetCgdtB.getString("FASIBB").trim();
		nombreRazonEntidadSucedida = resultSetCgdtB.getString("NRREBB").trim();
		nifEntidadSucedida = resultSetCgdtB.getString("NIFRBB").trim();
		
		regPrevioGGEEoREDEMEoCompetencia = resultSetCgdtB.getString("DIINBB").trim();
		macrodato = resultSetCgdtB.getString("MACRBB").trim();
		facturacionDispAdicionalTerceraYsextayDelMercadoOrganizadoDelGas = resultSetCgdtB.getString("FATEBB").trim();

		importeTransmisionSujetoAIva = resultSetCgdtB.getBigDecimal("IMSIBB");
		
		emitidaPorTerceros = resultSetCgdtB.getString("EMTRBB").trim();
		variosDestinatarios = resultSetCgdtB.getString("DDESBB").trim();
		cupon = resultSetCgdtB.getString("CUPOBB").trim();
		facturaSinIdentifDestinatarioAritculo61D = resultSetCgdtB.getString("SEIDBB").trim();
		nombreRazonContraparte = resultSetCgdtB.getString("DENCBB").trim();
		nifRepresentanteContraparte = resultSetCgdtB.getString("NIRLBB").trim();
		nifContraparte = resultSetCgdtB.getString("NICOBB").trim();
		codigoPais = resultSetCgdtB.getString("CICOBB").trim();
		idType = resultSetCgdtB.getString("TPCOBB").trim();
		id = resultSetCgdtB.getString("IDCOBB").trim();
		
		// First set of seven exemption cause and amount pairs: TPESBB with IMESBB, then TPES2BB
		// with IMES2BB up to TPES7BB with IMES7BB. Each pair is exposed through the getters with
		// the same number.
		causaExencion1 = resultSetCgdtB.getString("TPESBB").trim();
		baseImponible1 = resultSetCgdtB.getBigDecimal("IMESBB");
		causaExencion2 = resultSetCgdtB.getString("TPES2BB").trim();
		baseImponible2 = resultSetCgdtB.getBigDecimal("IMES2BB");
		causaExencion3 = resultSetCgdtB.getString("TPES3BB").trim();
		baseImponible3 = resultSetCgdtB.getBigDecimal("IMES3BB");
		causaExencion4 = resultSetCgdtB.getString("TPES4BB").trim();
		baseImponible4 = resultSetCgdtB.getBigDecimal("IMES4BB");
		causaExencion5 = resultSetCgdtB.getString("TPES5BB").trim();
		baseImponible5 = resultSetCgdtB.getBigDecimal("IMES5BB");
		causaExencion6 = resultSetCgdtB.getString("TPES6BB").trim();
		baseImponible6 = resultSetCgdtB.getBigDecimal("IMES6BB");
		causaExencion7 = resultSetCgdtB.getString("TPES7BB").trim();
		baseImponible7 = resultSetCgdtB.getBigDecimal("IMES7BB");
		tipoNoExenta = resultSetCgdtB.getString("CLSOBB").trim();
		
		// Second set of seven pairs, TPE2BB with IME2BB up to TPE27BB with IME27BB, read back
		// through the Ser getters.
		causaExencionSer1 = resultSetCgdtB.getString("TPE2BB").trim();
		baseImponibleSer1 = resultSetCgdtB.getBigDecimal("IME2BB");
		causaExencionSer2 = resultSetCgdtB.getString("TPE22BB").trim();
		baseImponibleSer2 = resultSetCgdtB.getBigDecimal("IME22BB");
		causaExencionSer3 = resultSetCgdtB.getString("TPE23BB").trim();
		baseImponibleSer3 = resultSetCgdtB.getBigDecimal("IME23BB");
		causaExencionSer4 = resultSetCgdtB.getString("TPE24BB").trim();
		baseImponibleSer4 = resultSetCgdtB.getBigDecimal("IME24BB");
		causaExencionSer5 = resultSetCgdtB.getString("TPE25BB").trim();
		baseImponibleSer5 = resultSetCgdtB.getBigDecimal("IME25BB");
		causaExencionSer6 = resultSetCgdtB.getString("TPE26BB").trim();
		baseImponibleSer6 = resultSetCgdtB.getBigDecimal("IME26BB");
		causaExencionSer7 = resultSetCgdtB.getString("TPE27BB").trim();
		baseImponibleSer7 = resultSetCgdtB.getBigDecimal("IME27BB");
		tipoNoExentaSer = resultSetCgdtB.getString("CLS2BB").trim();
		
		importePorArticulos714Otros = resultSetCgdtB.getBigDecimal("INS1BB");
		importeTaiReglasLocalizacion = resultSetCgdtB.getBigDecimal("INS2BB");
		importePorArticulos714OtrosSer = resultSetCgdtB.getBigDecimal("SNS1BB");
		importeTaiReglasLocalizacionSer = resultSetCgdtB.getBigDecimal("SNS2BB");
		
		tipoDesglose = resultSetCgdtB.getString("DESGBB");
		
	}

	/**
	 * Writes xmlName into the current invoice row, identified by the stored period keys and by the
	 * record keys fetched by the last next. The parameter order follows the placeholders of the
	 * UPDATE, with the name first. Errors are logged and not rethrown, so a failed stamp does not
	 * stop the reading.
	 */
	public static void setXmlFile(){
		try {
			psUpdateCgdtb00f.setString(1, xmlName);
			psUpdateCgdtb00f.setString(2, year);
			psUpdateCgdtb00f.setString(3, month);
			psUpdateCgdtb00f.setString(4, sendType);
			psUpdateCgdtb00f.setBigDecimal(5, progressive);
			psUpdateCgdtb00f.setString(6, vatRegister);
			psUpdateCgdtb00f.setString(7, operationYear);
			psUpdateCgdtb00f.setBigDecimal(8, operationNumber);
			psUpdateCgdtb00f.executeUpdate();
		} catch (SQLException e) {
			log.error(new StringBuilder("Errore in aggiornamento nome file xml nel campo NFLMBB del file CGETB00F: ").append(e).toString());
		}
	}

	/**
	 * Only stores the name. No row changes until setXmlFile runs, either directly or through next.
	 */
	public static void setXmlName(String xmlName) {
		ReadingArchivesSpain.xmlName = xmlName; 
	}

	/**
	 * Opens a cursor over the CGETC00F rows of type 'G' linked to the current invoice by its
	 * period keys and record keys, keeping only rows with ANNUCC = 0. It binds the keys read by
	 * the last next, so it must follow that call and precede getFatturaRaggruppata. Errors are
	 * logged and not rethrown.
	 */
	public static void initFattureRaggruppate() {

		sqlCgdtCAgr = new StringBuilder("SELECT * FROM ").append(SqlLibrary.getInstance().getFileLibraryName("CGETC00F"))
			.append(" WHERE ANNOCC = ?")
			.append(" AND MESECC = ?")
			.append(" AND TPIVCC = ?")
			.append(" AND PROGCC = ?")
			.append(" AND TPGICC = ?")		
			.append(" AND AAPRCC = ?")
			.append(" AND NONPCC = ?")
			.append(" AND ANNUCC = 0").append(" AND TPFTCC ='G'").toString();
	
		try {
			// The previous invoice's statement and cursor are closed before they are replaced.
			StatementFactory.close(preparedStatementCgdtCAgr);
			preparedStatementCgdtCAgr = StatementFactory.newPreparedStatement(sqlCgdtCAgr);
			preparedStatementCgdtCAgr.setString(1, year);
			preparedStatementCgdtCAgr.setString(2, month);
			preparedStatementCgdtCAgr.setString(3, sendType);
			preparedStatementCgdtCAgr.setBigDecimal(4, progressive);
			preparedStatementCgdtCAgr.setString(5, vatRegister);
			preparedStatementCgdtCAgr.setString(6, operationYear);
			preparedStatementCgdtCAgr.setBigDecimal(7, operationNumber);
			resultSetCgdtCAgr = preparedStatementCgdtCAgr.executeQuery();
		} catch (SQLException e) {
			log.error(new StringBuilder("Errore in preparazione statement per lettura fatture raggruppate dal file CGETC00F: ").append(e).toString());
		}

	}

	/**
	 * Advances the grouped cursor one row and copies its invoice number and date. It returns false
	 * when the rows run out or reading fails, which ends the caller's loop. The cursor stays open
	 * until the next initFattureRaggruppate closes its statement.
	 */
	public static boolean getFatturaRaggruppata() {
		
		try {
			if(resultSetCgdtCAgr.next()) {
				numSerieFacturaEmisorAgr = resultSetCgdtCAgr.getString("NRFTCC").trim();
				fechaExpedicionFacturaEmisorAgr = resultSetCgdtCAgr.getBigDecimal("DTFTCC");
				return true;
			}
		} catch (SQLException e) {
			log.error(new StringBuilder("Errore in lettura fatture raggruppate dal file CGETC00F: ").append(e).toString());
		}
		
		return false;
		
	}

	/**
	 * Same query as initFattureRaggruppate, but for rows of type 'R' and on a separate statement,
	 * so both lists can be read for one invoice.
	 */
	public static void initFattureRettificate() {

		sqlCgdtCRect = new StringBuilder("SELECT * FROM ").append(SqlLibrary.getInstance().getFileLibraryName("CGETC00F"))
			.append(" WHERE ANNOCC = ?")
			.append(" AND MESECC = ?")
			.append(" AND TPIVCC = ?")
			.append(" AND PROGCC = ?")
			.append(" AND TPGICC = ?")		
			.append(" AND AAPRCC = ?")
			.append(" AND NONPCC = ?")
			.append(" AND ANNUCC = 0").append(" AND TPFTCC ='R'").toString();
	
		try {
			// The statement left by the previous invoice is closed here before the field is
			// replaced.
			StatementFactory.close(preparedStatementCgdtCRect);
			preparedStatementCgdtCRect = StatementFactory.newPreparedStatement(sqlCgdtCRect);
			preparedStatementCgdtCRect.setString(1, year);
			preparedStatementCgdtCRect.setString(2, month);
			preparedStatementCgdtCRect.setString(3, sendType);
			preparedStatementCgdtCRect.setBigDecimal(4, progressive);
			preparedStatementCgdtCRect.setString(5, vatRegister);
			preparedStatementCgdtCRect.setString(6, operationYear);
			preparedStatementCgdtCRect.setBigDecimal(7, operationNumber);
			resultSetCgdtCRect = preparedStatementCgdtCRect.executeQuery();
		} catch (SQLException e) {
			log.error(new StringBuilder("Errore in preparazione statement per lettura fatture rettificate dal file CGETC00F: ").append(e).toString());
		}

	}

	/**
	 * Steps the rectified cursor in the same way as getFatturaRaggruppata. After it returns false,
	 * the fields keep the last row read.
	 */
	public static boolean getFatturaRettificata() {
		
		try {
			if(resultSetCgdtCRect.next()) {
				numSerieFacturaEmisorRect = resultSetCgdtCRect.getString("NRFTCC").trim();
				fechaExpedicionFacturaEmisorRect = resultSetCgdtCRect.getBigDecimal("DTFTCC");
				return true;
			}
		} catch (SQLException e) {
			log.error(new StringBuilder("Errore in lettura fatture rettificate dal file CGETC00F: ").append(e).toString());
		}
		
		return false;
		
	}

	public static String getNombreRazon() {
		return nombreRazon;
	}
	
	public static String getNifRepresentante() {
		return nifRepresentante;
	}

	public static String getNif() {
		return nif;
	}

	/**
	 * Maps the header code with fromValue and, unlike most coded getters here, has no blank check.
	 */
	public static ClaveTipoComunicacionType getTipoComunicacion() {
		return ClaveTipoComunicacionType.fromValue(tipoComunicacion);
	}
	
	/**
	 * The text is BigDecimal.toString of ANNOBB from the current invoice row.
	 */
	public static String getEjercicio() {
		return ejercicio.toString();
	}

	public static String getPeriodo() {
		return periodo;
	}
	
	public static String getNifEmisor() {
		return nifEmisor;
	}

	public static String getNumSerieFacturaEmisor() {
		return numSerieFacturaEmisor;
	}
	
	public static String getNumSerieFacturaEmisorResumenFin() {
		return numSerieFacturaEmisorResumenFin;
	}

	// Converte la data da yyyyMMdd a dd-MM-yyyy
	public static String getFechaExpedicionFacturaEmisor() {
		// Example: 20170315 gives "15-03-2017", built from characters 6 to 8, 4 to 6 and 0 to 4.
		// The value must print as exactly eight digits.
		return fechaExpedicionFacturaEmisor.toString().substring(6,8) + "-" + fechaExpedicionFacturaEmisor.toString().substring(4,6) + "-" + fechaExpedicionFacturaEmisor.toString().substring(0, 4);
	}

	public static ClaveTipoFacturaType getTipoFactura() {
		// A blank code yields null instead of a type. Other codes are mapped by the generated
		// fromValue, which throws IllegalArgumentException for a value outside the enumeration.
		if(tipoFactura.trim().isEmpty())
			return null;
		
		return ClaveTipoFacturaType.fromValue(tipoFactura.trim());
	}

	public static String getFechaRegContable() {
		// Uses the same yyyyMMdd to dd-MM-yyyy slicing, here without the zero check that
		// getFechaOperacion has.
		return fechaRegContable.toString().substring(6,8) + "-" + fechaRegContable.toString().substring(4,6) + "-" + fechaRegContable.toString().substring(0, 4);
	}

	public static String getTipoRectificativa() {
		return tipoRectificativa;
	}

	/**
	 * Amounts are returned through BigDecimal.toString, so the text keeps the column's scale: a
	 * stored 1500.00 comes back as "1500.00".
	 */
	public static String getBaseRectificada() {
		return baseRectificada.toString();
	}
	
	public static String getCuotaRectificada() {
		return cuotaRectificada.toString();
	}
	
	public static String getCuotaDeducible() {
		return cuotaDeducible.toString();
	}

	public static DeducirEnPeriodoPosteriorType getADeducirEnPeriodoPosterior() {
		// Here the marker is "N", not blank: "N" gives null, and any other trimmed value goes to
		// fromValue.
		if(aDeducirEnPeriodoPosterior.trim().equals("N"))
			return null;
		
		return DeducirEnPeriodoPosteriorType.fromValue(aDeducirEnPeriodoPosterior.trim());	
	}
	
	public static String getEjercicioDeduccion() {
		return ejercicioDeduccion.toString();
	}
	
	public static String getPeriodoDeduccion() {
		return periodoDeduccion;
	}
	
	public static String getCuotaRecargoRectificado() {
		return cuotaRecargoRectificado.toString();
	}

	public static String getFechaOperacion() {
		// Same 8-digit conversion as getFechaExpedicionFacturaEmisor. A zero date gives a blank, so
		// the builders leave FechaOperacion out.
		if(fechaOperacion.signum() == 0)
			return "";
		return fechaOperacion.toString().substring(6,8) + "-" + fechaOperacion.toString().substring(4,6) + "-" + fechaOperacion.toString().substring(0, 4);
	}
	
	public static String getClaveRegimenEspecialOTrascendencia() {
		return claveRegimenEspecialOTrascendencia;
	}
	
	public static String getClaveRegimenEspecialOTrascendenciaAdicional1() {
		return claveRegimenEspecialOTrascendenciaAdicional1;
	}

	public static String getClaveRegimenEspecialOTrascendenciaAdicional2() {
		return claveRegimenEspecialOTrascendenciaAdicional2;
	}
	
	public static String getNumRegistroAcuerdoFacturacion() {
		return numRegistroAcuerdoFacturacion;
	}
	
	public static String getImporteTotal() {
		return importeTotal.toString();
	}
	
	public static String getBaseImponibleACoste() {
		return baseImponibleACoste.toString();
	}

	public static String getDescripcionOperacion() {
		return descripcionOperacion;
	}
	
	public static String getRefExterna() {
		return refExterna;
	}

	public static SimplificadaCualificadaType getFacturaSimplificadaArticulos7273() {
		if(facturaSimplificadaArticulos7273.trim().isEmpty())
			return null;
		
		return SimplificadaCualificadaType.fromValue(facturaSimplificadaArticulos7273.trim());
	}
	
	public static String getNombreRazonEntidadSucedida() {
		return nombreRazonEntidadSucedida;
	}

	public static String getNifEntidadSucedida() {
		return nifEntidadSucedida;
	}
	
	public static RegPrevioGGEEoREDEMEoCompetenciaType getRegPrevioGGEEoREDEMEoCompetencia() {
		if(regPrevioGGEEoREDEMEoCompetencia.trim().isEmpty())
			return null;
		
		return RegPrevioGGEEoREDEMEoCompetenciaType.fromValue(regPrevioGGEEoREDEMEoCompetencia.trim());
	}
	
	public static MacrodatoType getMacrodato() {
		if(macrodato.trim().isEmpty())
			return null;
		
		return MacrodatoType.fromValue(macrodato.trim());
	}
	
	/**
	 * Maps the FATEBB flag with EmitidaPorTercerosType, the same type that getEmitidaPorTerceros
	 * uses for EMTRBB.
	 */
	public static EmitidaPorTercerosType getFacturacionDispAdicionalTerceraYsextayDelMercadoOrganizadoDelGas() {
		if(facturacionDispAdicionalTerceraYsextayDelMercadoOrganizadoDelGas.trim().isEmpty())
			return null;
		
		return EmitidaPorTercerosType.fromValue(facturacionDispAdicionalTerceraYsextayDelMercadoOrganizadoDelGas.trim());
	}
	
	public static String getImporteTransmisionSujetoAIva() {
		return importeTransmisionSujetoAIva.toString();
	}

	public static EmitidaPorTercerosType getEmitidaPorTerceros() {
		if(emitidaPorTerceros.trim().isEmpty())
			return null;
		
		return EmitidaPorTercerosType.fromValue(emitidaPorTerceros.trim());
	}

	public static VariosDestinatariosType getVariosDestinatarios() {
		if(variosDestinatarios.trim().isEmpty())
			return null;
		
		return VariosDestinatariosType.fromValue(variosDestinatarios.trim());
	}

	public static CuponType getCupon() {
		if(cupon.trim().isEmpty())
			return null;
		
		return CuponType.fromValue(cupon.trim());
	}

	public static CompletaSinDestinatarioType getFacturaSinIdentifDestinatarioAritculo61D() {
		if(facturaSinIdentifDestinatarioAritculo61D.trim().isEmpty())
			return null;
		
		return CompletaSinDestinatarioType.fromValue(facturaSinIdentifDestinatarioAritculo61D.trim());
	}
	
	public static String getNombreRazonContraparte() {
		return nombreRazonContraparte;
	}
	
	public static String getNifRepresentanteContraparte() {
		return nifRepresentanteContraparte;
	}

	public static String getNifContraparte() {
		return nifContraparte;
	}

	public static CountryType2 getCodigoPais() {
		if(codigoPais.trim().isEmpty())
			return null;
		
		return CountryType2.fromValue(codigoPais);
	}

	public static String getIdType() {
		return idType;
	}

	public static String getId() {
		return id;
	}

	/**
	 * The seven CausaExencion getters share one pattern: a blank code gives null, otherwise the
	 * stored code goes to fromValue. Each pairs with the BaseImponible getter of the same number.
	 */
	public static CausaExencionType getCausaExencion1() {
		if(causaExencion1.trim().isEmpty())
			return null;
				
		return CausaExencionType.fromValue(causaExencion1);
	}

	public static String getBaseImponible1() {
		return baseImponible1.toString();
	}
	
	public static CausaExencionType getCausaExencion2() {
		if(causaExencion2.trim().isEmpty())
			return null;
				
		return CausaExencionType.fromValue(causaExencion2);
	}

	public static String getBaseImponible2() {
		return baseImponible2.toString();
	}

	public static CausaExencionType getCausaExencion3() {
		if(causaExencion3.trim().isEmpty())
			return null;
				
		return CausaExencionType.fromValue(causaExencion3);
	}

	public static String getBaseImponible3() {
		return baseImponible3.toString();
	}

	public static CausaExencionType getCausaExencion4() {
		if(causaExencion4.trim().isEmpty())
			return null;
				
		return CausaExencionType.fromValue(causaExencion4);
	}

	public static String getBaseImponible4() {
		return baseImponible4.toString();
	}

	public static CausaExencionType getCausaExencion5() {
		if(causaExencion5.trim().isEmpty())
			return null;
				
		return CausaExencionType.fromValue(causaExencion5);
	}

	public static String getBaseImponible5() {
		return baseImponible5.toString();
	}

	public static CausaExencionType getCausaExencion6() {
		if(causaExencion6.trim().isEmpty())
			return null;
				
		return CausaExencionType.fromValue(causaExencion6);
	}

	public static String getBaseImponible6() {
		return baseImponible6.toString();
	}

	public static CausaExencionType getCausaExencion7() {
		if(causaExencion7.trim().isEmpty())
			return null;
				
		return CausaExencionType.fromValue(causaExencion7);
	}

	public static String getBaseImponible7() {
		return baseImponible7.toString();
	}

	public static TipoOperacionSujetaNoExentaType getTipoNoExenta() {
		if(tipoNoExenta.trim().isEmpty())
			return null;
				
		return TipoOperacionSujetaNoExentaType.fromValue(tipoNoExenta);
	}

	public static String getImportePorArticulos714Otros() {
		return importePorArticulos714Otros.toString();
	}

	public static String getImporteTaiReglasLocalizacion() {
		return importeTaiReglasLocalizacion.toString();
	}

	/**
	 * The Ser getters mirror the numbered ones above for the second set of columns, read from
	 * TPE2BB up to TPE27BB.
	 */
	public static CausaExencionType getCausaExencionSer1() {
		if(causaExencionSer1.trim().isEmpty())
			return null;
				
		return CausaExencionType.fromValue(causaExencionSer1);
	}

	public static String getBaseImponibleSer1() {
		return baseImponibleSer1.toString();
	}
	
	public static CausaExencionType getCausaExencionSer2() {
		if(causaExencionSer2.trim().isEmpty())
			return null;
				
		return CausaExencionType.fromValue(causaExencionSer2);
	}

	public static String getBaseImponibleSer2() {
		return baseImponibleSer2.toString();
	}

	public static CausaExencionType getCausaExencionSer3() {
		if(causaExencionSer3.trim().isEmpty())
			return null;
				
		return CausaExencionType.fromValue(causaExencionSer3);
	}

	public static String getBaseImponibleSer3() {
		return baseImponibleSer3.toString();
	}

	public static CausaExencionType getCausaExencionSer4() {
		if(causaExencionSer4.trim().isEmpty())
			return null;
				
		return CausaExencionType.fromValue(causaExencionSer4);
	}

	public static String getBaseImponibleSer4() {
		return baseImponibleSer4.toString();
	}

	public static CausaExencionType getCausaExencionSer5() {
		if(causaExencionSer5.trim().isEmpty())
			return null;
				
		return CausaExencionType.fromValue(causaExencionSer5);
	}

	public static String getBaseImponibleSer5() {
		return baseImponibleSer5.toString();
	}

	public static CausaExencionType getCausaExencionSer6() {
		if(causaExencionSer6.trim().isEmpty())
			return null;
				
		return CausaExencionType.fromValue(causaExencionSer6);
	}

	public static String getBaseImponibleSer6() {
		return baseImponibleSer6.toString();
	}

	public static CausaExencionType getCausaExencionSer7() {
		if(causaExencionSer7.trim().isEmpty())
			return null;
				
		return CausaExencionType.fromValue(causaExencionSer7);
	}

	public static String getBaseImponibleSer7() {
		return baseImponibleSer7.toString();
	}
	
	public static TipoOperacionSujetaNoExentaType getTipoNoExentaSer() {
		if(tipoNoExentaSer.trim().isEmpty())
			return null;
				
		return TipoOperacionSujetaNoExentaType.fromValue(tipoNoExentaSer);
	}

	public static String getImportePorArticulos714OtrosSer() {
		return importePorArticulos714OtrosSer.toString();
	}

	public static String getImporteTaiReglasLocalizacionSer() {
		return importeTaiReglasLocalizacionSer.toString();
	}
	
	/**
	 * This field is not cleared between invoices, so it describes the current invoice only after
	 * getFatturaRaggruppata has returned true.
	 */
	public static String getNumSerieFacturaEmisorAgr() {
		return numSerieFacturaEmisorAgr;
	}
	
	public static String getFechaExpedicionFacturaEmisorAgr() {
		// Converts the linked row's DTFTCC date with the same dd-MM-yyyy slicing used for the main
		// invoice date.
		return fechaExpedicionFacturaEmisorAgr.toString().substring(6,8) + "-" + fechaExpedicionFacturaEmisorAgr.toString().substring(4,6) + "-" + fechaExpedicionFacturaEmisorAgr.toString().substring(0, 4);
	}
	
	public static String getNumSerieFacturaEmisorRect() {
		return numSerieFacturaEmisorRect;
	}
	
	public static String getFechaExpedicionFacturaEmisorRect() {
		return fechaExpedicionFacturaEmisorRect.toString().substring(6,8) + "-" + fechaExpedicionFacturaEmisorRect.toString().substring(4,6) + "-" + fechaExpedicionFacturaEmisorRect.toString().substring(0, 4);
	}

	/**
	 * Reads the next property slot of the current invoice and returns true when it holds data;
	 * callers loop until it returns false. Slots below 10 get a leading zero: slot 3 reads SI03BB
	 * and CA03BB, and slot 12 reads SI12BB and CA12BB. A slot whose SI value is zero ends the
	 * list, so later slots are not looked at.
	 */
	public static boolean getDetalleInMueble() {
		inmueble = inmueble.add(BigDecimal.ONE);
		
		// Past slot 15 the counter keeps growing, but every call returns false until the next
		// invoice resets it.
		if(inmueble.intValue() > 15)
			return false;

		try {
			if(inmueble.intValue() < 10) {
				situacionInmueble = resultSetCgdtB.getBigDecimal("SI0" + inmueble.toString() + "BB");
				referenciaCatastral = resultSetCgdtB.getString("CA0"+ inmueble.toString() + "BB");
			} else {
				situacionInmueble = resultSetCgdtB.getBigDecimal("SI" + inmueble.toString() + "BB");
				referenciaCatastral = resultSetCgdtB.getString("CA"+ inmueble.toString() + "BB");
			}
		
			// The comparison is made as a double, so a stored 0.00 also counts as an empty slot.
			if(situacionInmueble.doubleValue() == 0)
				return false;
			
			return true;
			
		} catch (SQLException e) {
			// A read error is logged and the method returns false, which ends the caller's loop as
			// an empty slot would.
			log.error(new StringBuilder("Errore in lettura dati immobili dal file CGETB00F: ").append(e).toString());
		}
		
		return false;
	}

	public static String getSituacionInmueble() {
		return situacionInmueble.toString();
	}

	public static String getReferenciaCatastral() {
		return referenciaCatastral;
	}

	public static String getTipoDesglose() {
		return tipoDesglose;
	}

	/**
	 * Walks up to 15 VAT breakdown slots of the current invoice and returns false at the first
	 * slot whose IM base is zero. Column names are AL0, IM0, IS0, AR0 and IR0 followed by the slot
	 * number and BB, so slot 1 reads AL01BB, IM01BB, IS01BB, AR01BB and IR01BB. The values stay in
	 * the DI fields for the DI getters until the next call.
	 */
	public static boolean getDetalleIva() {
		desgloseIva = desgloseIva.add(BigDecimal.ONE);
		
		if(desgloseIva.intValue() > 15)
			return false;
		
		try {
			tipoImpositivoDI = resultSetCgdtB.getBigDecimal("AL0" + desgloseIva.toString() + "BB");
			baseImponibleDI = resultSetCgdtB.getBigDecimal("IM0" + desgloseIva.toString() + "BB");
			cuotaRepercutidaDI = resultSetCgdtB.getBigDecimal("IS0" + desgloseIva.toString() + "BB");
			
			tipoRecargoEquivalenciaDI = resultSetCgdtB.getBigDecimal("AR0" + desgloseIva.toString() + "BB");
			cuotaRecargoEquivalenciaDI = resultSetCgdtB.getBigDecimal("IR0" + desgloseIva.toString() + "BB");
			
			// A base of 0.00 compares equal to zero here, so it ends the walk.
			if(baseImponibleDI.doubleValue() == 0)
				return false;
			return true;
		} catch (SQLException e) {
			log.error(new StringBuilder("Errore in lettura dettaglio IVA fatture emesse dal file CGETB00F: ").append(e).toString());
		}
		
		return false;
	}

	public static String getTipoImpositivoDI() {
		return tipoImpositivoDI.toString();
	}
	
	public static String getBaseImponibleDI() {
		return baseImponibleDI.toString();
	}
	
	public static String getCuotaRepercutidaDI() {
		return cuotaRepercutidaDI.toString();
	}
	
	public static String getTipoRecargoEquivalenciaDI() {
		return tipoRecargoEquivalenciaDI.toString();
	}
	
	public static String getCuotaRecargoEquivalenciaDI() {
		return cuotaRecargoEquivalenciaDI.toString();
	}
	
	/**
	 * Walks a second set of up to 15 breakdown slots, using the prefixes AS2, IS2 and SS2 with no
	 * leading zero: slot 1 reads AS21BB, IS21BB and SS21BB. It returns false at the first zero IS2
	 * base.
	 */
	public static boolean getDetalleIvaPrestacion() {
		desgloseIvaSer = desgloseIvaSer.add(BigDecimal.ONE);
		
		if(desgloseIvaSer.intValue() > 15)
			return false;
		
		try {
			tipoImpositivoDIPrestacion = resultSetCgdtB.getBigDecimal("AS2" + desgloseIvaSer.toString() + "BB");
			baseImponibleDIPrestacion = resultSetCgdtB.getBigDecimal("IS2" + desgloseIvaSer.toString() + "BB");
			cuotaRepercutidaDIPrestacion = resultSetCgdtB.getBigDecimal("SS2" + desgloseIvaSer.toString() + "BB");
			
			if(baseImponibleDIPrestacion.doubleValue() == 0)
				return false;
			return true;
			
		} catch (SQLException e) {
			log.error(new StringBuilder("Errore in lettura dettaglio IVA servizi dal file CGETB00F: ").append(e).toString());
		}

		return false;
	}

	public static String getTipoImpositivoDIPrestacion() {
		return tipoImpositivoDIPrestacion.toString();
	}
	
	public static String getBaseImponibleDIPrestacion() {
		return baseImponibleDIPrestacion.toString();
	}
	
	public static String getCuotaRepercutidaDIPrestacion() {
		return cuotaRepercutidaDIPrestacion.toString();
	}
	
	/**
	 * Walks up to six reverse charge slots with the prefixes AJ0, IJ0, SJ0, RJ0, EJ0 and BJ0; slot
	 * 4, for example, reads AJ04BB. It returns false at the first slot whose IJ base is zero, or
	 * on a read error.
	 */
	public static boolean getDetalleIvaRec() {
		inversionSujetoPasivo = inversionSujetoPasivo.add(BigDecimal.ONE);

		if(inversionSujetoPasivo.intValue() > 6)
			return false;
		
		try {
			tipoImpositivoRec = resultSetCgdtB.getBigDecimal("AJ0" + inversionSujetoPasivo.toString() + "BB");
			baseImponibleRec = resultSetCgdtB.getBigDecimal("IJ0" + inversionSujetoPasivo.toString() + "BB");
			cuotaSoportadaRec = resultSetCgdtB.getBigDecimal("SJ0" + inversionSujetoPasivo.toString() + "BB");
			
			tipoRecargoEquivalenciaRec = resultSetCgdtB.getBigDecimal("RJ0" + inversionSujetoPasivo.toString() + "BB");
			cuotaRecargoEquivalenciaRec = resultSetCgdtB.getBigDecimal("EJ0" + inversionSujetoPasivo.toString() + "BB");
			
			bienInversionRec = resultSetCgdtB.getString("BJ0" + inversionSujetoPasivo.toString() + "BB");
			
			if(baseImponibleRec.doubleValue() == 0)
				return false;
			
			return true;

		} catch (SQLException e) {
			log.error(new StringBuilder("Errore in lettura dettaglio IVA reverse charge dal file CGETB00F: ").append(e).toString());
		}
			
		return false;
	}
	
	public static String getTipoImpositivoRec() {
		return tipoImpositivoRec.toString();
	}
	
	public static String getBaseImponibleRec() {
		return baseImponibleRec.toString();
	}
	
	public static String getCuotaSoportadaRec() {
		return cuotaSoportadaRec.toString();
	}
	
	public static String getTipoRecargoEquivalenciaRec() {
		return tipoRecargoEquivalenciaRec.toString();
	}
	
	public static String getCuotaRecargoEquivalenciaRec() {
		return cuotaRecargoEquivalenciaRec.toString();
	}
	
	public static BienInversionType getBienInversionRec() {
		// A BJ flag of "N" yields null. Any other value is passed to fromValue as stored, without
		// trimming.
		if(bienInversionRec.trim().equals("N"))
			return null;
		
		return BienInversionType.fromValue(bienInversionRec);
	}

	/**
	 * Reads the same AL0, IM0, IS0, AR0 and IR0 slot columns as getDetalleIva, plus CO0, IA0 and
	 * BE0. It keeps its own counter with a limit of six slots, so both walks can run over one
	 * invoice without disturbing each other.
	 */
	public static boolean getDetalleIvaRec2() {
		desgloseIva2 = desgloseIva2.add(BigDecimal.ONE);
		
		if(desgloseIva2.intValue() > 6)
			return false;
		
		try {
			tipoImpositivoRec2 = resultSetCgdtB.getBigDecimal("AL0" + desgloseIva2.toString() + "BB");
			baseImponibleRec2 = resultSetCgdtB.getBigDecimal("IM0" + desgloseIva2.toString() + "BB");
			cuotaSoportadaRec2 = resultSetCgdtB.getBigDecimal("IS0" + desgloseIva2.toString() + "BB");
			
			tipoRecargoEquivalenciaRec2 = resultSetCgdtB.getBigDecimal("AR0" + desgloseIva2.toString() + "BB");
			cuotaRecargoEquivalenciaRec2 = resultSetCgdtB.getBigDecimal("IR0" + desgloseIva2.toString() + "BB");
			porcentCompensacionReagYPRec2 = resultSetCgdtB.getBigDecimal("CO0" + desgloseIva2.toString() + "BB");
			importeCompensacionReagYPRec2 = resultSetCgdtB.getBigDecimal("IA0" + desgloseIva2.toString() + "BB");
			
			bienInversionRec2 = resultSetCgdtB.getString("BE0" + desgloseIva2.toString() + "BB");
			// A zero IM base ends the walk, as in getDetalleIva.
			if(baseImponibleRec2.doubleValue() == 0)
				return false;
			
			return true;

		} catch (SQLException e) {
			log.error(new StringBuilder("Errore in lettura dettaglio IVA fatture ricevute dal file CGETB00F: ").append(e).toString());
		}

		return false;
	}

	public static String getTipoImpositivoRec2() {
		return tipoImpositivoRec2.toString();
	}

	public static String getBaseImponibleRec2() {
		return baseImponibleRec2.toString();
	}

	public static String getCuotaSoportadaRec2() {
		return cuotaSoportadaRec2.toString();
	}

	public static String getTipoRecargoEquivalenciaRec2() {
		return tipoRecargoEquivalenciaRec2.toString();
	}

	public static String getCuotaRecargoEquivalenciaRec2() {
		return cuotaRecargoEquivalenciaRec2.toString();
	}

	public static String getPorcentCompensacionReagYPRec2() {
		return porcentCompensacionReagYPRec2.toString();
	}

	public static String getImporteCompensacionReagYPRec2() {
		return importeCompensacionReagYPRec2.toString();
	}

	public static BienInversionType getBienInversionRec2() {
		// Same handling as getBienInversionRec, applied to the BE flag of the last slot read by
		// getDetalleIvaRec2.
		if(bienInversionRec2.trim().equals("N"))
			return null;
		
		return BienInversionType.fromValue(bienInversionRec2);
	}

	
}
