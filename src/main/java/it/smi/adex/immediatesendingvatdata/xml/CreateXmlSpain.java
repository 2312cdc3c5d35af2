/*
 * Builds the Spanish tax agency's SII register XML files for one period, in one pass for issued
 * invoices and one for received invoices. Each pass reads records one by one from
 * ReadingArchivesSpain and starts a new file whenever the reader reports "I". Each file's tree is
 * assembled in static JAXB holders, marshalled to a temporary file under the user's workspace and
 * validated against the schema. A valid file is moved to the output directory; a failed one is
 * deleted and its log is moved there instead. CGETB00F rows carrying the file's name are marked
 * 'I' or have that name cleared, and the period's CGETA00F record then gets a status summarised
 * from those rows. All state is static, so createXml must run alone and in its set order:
 * statements, issued pass, received pass, then the A status.
 */
package it.smi.adex.immediatesendingvatdata.xml;

import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministroinformacion.CabeceraSii;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministroinformacion.DatosInmuebleType;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministroinformacion.DesgloseFacturaRecibidasType;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministroinformacion.DesgloseRectificacionType;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministroinformacion.DetalleExentaType;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministroinformacion.DetalleIVAEmitidaPrestacionType;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministroinformacion.DetalleIVAEmitidaType;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministroinformacion.DetalleIVARecibida2Type;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministroinformacion.DetalleIVARecibidaType;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministroinformacion.FacturaExpedidaType;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministroinformacion.FacturaRecibidaType;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministroinformacion.FacturaType;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministroinformacion.IDFacturaARType;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministroinformacion.IDFacturaExpedidaType;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministroinformacion.IDFacturaRecibidaType;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministroinformacion.IDOtroType;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministroinformacion.NoSujetaType;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministroinformacion.PersonaFisicaJuridicaESType;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministroinformacion.PersonaFisicaJuridicaType;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministroinformacion.PersonaFisicaJuridicaUnicaESType;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministroinformacion.RegistroSii;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministroinformacion.SujetaPrestacionType;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministroinformacion.SujetaType;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministroinformacion.SuministroInformacion;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministroinformacion.TipoConDesgloseType;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministroinformacion.TipoSinDesglosePrestacionType;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministroinformacion.TipoSinDesgloseType;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministrolr.LRFacturasRecibidasType;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministrolr.LRfacturasEmitidasType;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministrolr.ObjectFactory;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministrolr.SuministroLRFacturasEmitidas;
import https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministrolr.SuministroLRFacturasRecibidas;

import it.smi.adex.exception.ValidationException;
import it.smi.adex.ixconfiguration.ReadResources;
import it.smi.adex.utils.adexutils.SettingsUtils;
import it.smi.palmax.sqlutility.SqlLibrary;
import it.smi.palmax.sqlutility.jdbc.StatementFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.LineIterator;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.FileLocator;
import org.xml.sax.SAXException;

public class CreateXmlSpain {
	
	
	
	/**
	 * Two JAXB factories. objectFactoryLR builds the register-level types and the root element,
	 * and objectFactoryInf builds the invoice detail types. Both are rebuilt at the start of each
	 * issued or received pass and must be set before any builder method or writeXmlFile runs.
	 */
	private static ObjectFactory objectFactoryLR;
	private static https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministroinformacion.ObjectFactory objectFactoryInf;
	/**
	 * Root objects of the file being built. prepareNewXml creates a fresh one for every output
	 * file, so a split on "I" starts with an empty register list after the old list has been
	 * written.
	 */
	private static SuministroLRFacturasRecibidas suministroLRFacturasRecibidas;
	private static SuministroInformacion suministroInformacion;
	private static CabeceraSii cabecera;
	private static PersonaFisicaJuridicaESType titular;
	private static SuministroLRFacturasEmitidas suministroLRFacturasEmitidas;
	private static List<LRfacturasEmitidasType> listRegistroLRFacturasEmitidas;
	/**
	 * Shared end flag for the read loops, including nested calls started by a split. Each pass
	 * resets it to false because the previous pass leaves it true.
	 */
	private static boolean isEof;
	/**
	 * This field and the ones below are scratch holders for the invoice being built. Builder
	 * methods overwrite them for each record and each file, so a value is only meaningful inside
	 * the method that set it, and everything here must run on one thread at a time.
	 */
	private static LRfacturasEmitidasType lRfacturasEmitidasType;
	private static RegistroSii.PeriodoLiquidacion periodoLiquidacion;
	private static IDFacturaExpedidaType iDFactura;
	private static IDFacturaExpedidaType.IDEmisorFactura iDEmisorfactura;
	private static FacturaExpedidaType facturaExpedida;
	private static PersonaFisicaJuridicaUnicaESType entidadSucedida;
	private static FacturaType.FacturasAgrupadas facturasAgrupadas;
	private static List<IDFacturaARType> listIDFacturaAgrupada;
	private static IDFacturaARType idFacturaAgrupada;
	private static FacturaType.FacturasRectificadas facturasRectificadas;
	private static List<IDFacturaARType> listIDFacturaRectificada;
	private static IDFacturaARType idFacturaRectificada;
	private static FacturaExpedidaType.DatosInmueble datosInmueble;
	private static List<DatosInmuebleType> listDatosInmueble;
	private static DatosInmuebleType detalleInmueble;	
	private static PersonaFisicaJuridicaType contraparte;
	private static IDOtroType iDOtro;
	private static FacturaExpedidaType.TipoDesglose tipoDesglose;
	private static TipoSinDesgloseType desgloseFactura;
	private static SujetaType sujeta;
	private static SujetaType.Exenta exenta;
	private static List<DetalleExentaType> listDetalleExenta;
	private static DetalleExentaType detalleExenta;
	private static SujetaType.NoExenta noExenta;
	private static SujetaType.NoExenta.DesgloseIVA desgloseIVA;
	private static List<DetalleIVAEmitidaType> listDetalleIVA;
	private static DetalleIVAEmitidaType detalleIVA;
	private static NoSujetaType noSujeta;
	private static TipoConDesgloseType desgloseTipoOperacion;
	private static TipoSinDesglosePrestacionType  prestacionServicios;
	private static SujetaPrestacionType sujetaPrestacion;
	private static SujetaPrestacionType.Exenta exentaPrestacion;
	private static List<DetalleExentaType> listDetalleExentaPrestacion;
	private static DetalleExentaType detalleExentaPrestacion;
	private static SujetaPrestacionType.NoExenta noExentaPrestacion;
	private static SujetaPrestacionType.NoExenta.DesgloseIVA desgloseIVAPrestacion;
	private static List<DetalleIVAEmitidaPrestacionType> listDetalleIVAPrestacion;
	private static DetalleIVAEmitidaPrestacionType detalleIVAPrestacion;
	private static TipoSinDesgloseType entrega;
	
	private static LRFacturasRecibidasType lRfacturasRecibidasType;
	private static DesgloseRectificacionType importeRectificacion;
	
	private static IDFacturaRecibidaType iDFacturaRec;
	private static IDFacturaRecibidaType.IDEmisorFactura iDEmisorfacturaRec;
	private static DesgloseFacturaRecibidasType desgloseFacturaRec;
	private static DesgloseFacturaRecibidasType.InversionSujetoPasivo inversionSujetoPasivo;
	private static List<DetalleIVARecibida2Type> listDetalleIVARec;
	private static DetalleIVARecibida2Type detalleIVARec;
	private static DesgloseFacturaRecibidasType.DesgloseIVA desgloseIVARec;
	private static List<DetalleIVARecibidaType> listDetalleIVARec2;
	private static DetalleIVARecibidaType detalleIVARec2;
	private static FacturaRecibidaType facturaRecibida;
	
		
	/**
	 * Per-file log. tempLogPath is the log path next to the temporary XML, and file and scrivi are
	 * its open stream. prepareLogFile opens them and the finally block of writeXmlFile closes
	 * them, so scrivi can only be used between those two points.
	 */
	private static String tempLogPath;
	private static FileOutputStream file;
	private static PrintStream scrivi;
	/**
	 * The pattern yields a 17-digit millisecond timestamp, so two names for the same NIF and
	 * direction differ only when they are made in different milliseconds.
	 */
	private static DateFormat df = new SimpleDateFormat("yyyyMMddHHmmssSSS");
	private static String timestamp = null ;
	/**
	 * Handler of the latest validation. estraiErrore reads the error position from its locator, so
	 * validaXML must set it before estraiErrore runs.
	 */
	private static ValidationErrorHandler erH;
	/**
	 * Keys are trimmed tag lines of the XML. In estraiErrore a line matching a key marks a parent
	 * tag, and the key's value is printed as help text for that tag.
	 */
	private static Map<String, String> helpMap = new HashMap<String, String>();
	/**
	 * Path of the latest temporary XML. It keeps its value from one call to the next.
	 */
	private static Path tempXml = null;
	/**
	 * Error flag for the whole run. createXml seeds it from its argument and returns it, and every
	 * other method here only ever sets it to true. Once it is set, every later file in the same
	 * run also takes the rejection branch of writeXmlFile.
	 */
	private static boolean xmlError = false;
	private static String xmlName = "";
	/**
	 * sqlString prepares this statement once per run and binds the period to positions 2 to 5.
	 * writeXmlFile binds only the file name at position 1 before each execution.
	 */
	private static PreparedStatement psRestoresCgetb00f;
	private static String updateCgetb00f = "";
	private static String restoresCgetb00f = "";
	private static PreparedStatement psUpdateCgetb00f;
	private static List<LRFacturasRecibidasType> listRegistroLRFacturasRecibidas;
	/**
	 * True once the current issued (or received) register holds a record added since the last
	 * write, so that a final "N" writes it. It is cleared only after that final write.
	 */
	private static boolean createXmlEMI = false;
	private static boolean createXmlREC = false;
	private static final Logger log = Logger.getLogger(CreateXmlSpain.class);
	
	
	/**
	 * Crea gli XML delle fatture emesse e ricevute e aggiorna lo stato del record A
	 * @param year
	 * @param month
	 * @param sendType
	 * @param progressive
	 * @param xmlError
	 * @param whereAgg
	 * @return true se si sono verificati errori nella generazione degli XML
	 */
	public static boolean createXml(String year, String month , String sendType ,
			BigDecimal progressive, boolean xmlError, String whereAgg) {
		// Seeding the flag lets a caller pass in an earlier failure. The same flag is returned
		// after all steps, so true means a file failed or the caller passed true.
		CreateXmlSpain.xmlError = xmlError;
		// Must come first, because writeXmlFile uses the statements it prepares during both
		// passes.
		sqlString(year,month,sendType,progressive);
		createEmitidas(year,month,sendType,progressive, whereAgg);
		createRecibidas(year,month,sendType,progressive, whereAgg);
		// Runs last so that it sees the row statuses set while each file was written.
		aggiornaStatoRecordA(year,month,sendType,progressive);
		return CreateXmlSpain.xmlError;
	}
	
	/**
	 * 
	 * Preparo le stringhe update/restore, che mi servono per la gestione delle anomalie
	 * 
	 */
	private static void sqlString(String year, String month , String sendType ,
			BigDecimal progressive){
		//Preparo la stringa per l'aggiornamento STATBB = 'I' dei record con NMFLBB = <nome file xml>
		 updateCgetb00f = new StringBuilder().append(
				"UPDATE ").append(SqlLibrary.getInstance().getFileLibraryName("CGETB00F"))
						.append(" SET STATBB = 'I' WHERE NMFLBB = ?")
						.append(" AND ANNOBB = ?")
						.append(" AND MESEBB = ?")
						.append(" AND TPIVBB = ?")
						.append(" AND PROGBB = ?").toString();
			
		 // Only the file name at position 1 is left unbound here; writeXmlFile sets it for each
		 // file. A failure is logged and not rethrown, so the run continues with the statement
		 // field unchanged.
		 try {
			 psUpdateCgetb00f = StatementFactory.newPreparedStatement(updateCgetb00f);
			 bindPeriodo(psUpdateCgetb00f, 2, year, month, sendType, progressive);
			
		} catch (SQLException e) {
			log.error("Errore in aggiornamento stato record B: "+ e);
		}
			
		 // This second statement serves rejected files. It blanks NMFLBB on the rows in the same
		 // period that carry the file's name, so those rows are no longer tied to that name.
		 restoresCgetb00f = new StringBuilder()
		 							.append("UPDATE ")
		 							.append(SqlLibrary.getInstance().getFileLibraryName("CGETB00F"))
		 							.append(" SET ")
		 							.append(" NMFLBB = '' WHERE NMFLBB = ?")
		 							.append(" AND ANNOBB = ?")
		 							.append(" AND MESEBB = ?")
		 							.append(" AND TPIVBB = ?")
		 							.append(" AND PROGBB = ?").toString();
		try {
			 psRestoresCgetb00f = StatementFactory.newPreparedStatement(restoresCgetb00f);	
			 bindPeriodo(psRestoresCgetb00f, 2, year, month, sendType, progressive);
		} catch (SQLException e) {
			log.error("Errore in aggiornamento stato record B: "+ e);
		}
	}
	
	/**
	 * Binds year, month, type and progressive to four consecutive placeholders starting at start.
	 * With start 2 they land on positions 2, 3, 4 and 5, which leaves position 1 for the file
	 * name. With start 1 they fill positions 1 to 4, as in the count queries of
	 * aggiornaStatoRecordA.
	 */
	private static void bindPeriodo(PreparedStatement ps, int start, String year, String month,
			String type, BigDecimal prog) throws SQLException {
		ps.setString(start, year);
		ps.setString(start + 1, month);
		ps.setString(start + 2, type);
		ps.setBigDecimal(start + 3, prog);
	}
	
	
	/**
	 *     
	 *          SAVE XML invoices ISSUED
	 */
	
	public static void createEmitidas(String year, String month , String sendType , 
			BigDecimal progressive, String whereAgg){
		//inizializzo ReadingArchivesSpain in modo da poter costruire l'XML
		if(ReadingArchivesSpain.initialize(year, month , sendType , progressive ,"DTE", whereAgg)){
			
			
			// Reached only when initialize accepted the period for "DTE"; otherwise this pass
			// builds and writes nothing. The builders below read the factories through the static
			// fields.
			objectFactoryLR = new ObjectFactory();
			objectFactoryInf = new https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministroinformacion.ObjectFactory();
			// parte dalla prima
			isEof = false;
			// This call drives the whole pass. It names the first file and reads records until the
			// reader reports "N", writing files and starting new ones along the way.
			prepareNewXmlEmitidas();		
		}		
	}
	
	
	/**
	 * Mi preparo il nuovo file XML
	 * </p>Ho bisogno di:
	 * </p> 1- Informazioni sul contribuente
	 * </p> 2- Informazioni sulla fattura
	 * 
	 */
	private static void prepareNewXmlEmitidas() {
			
		// Generazione id XML		
		

		timestamp = df.format(new Date());
		
		// The name is "ES", the declarant NIF, an underscore, the 17-digit timestamp and "_EMI".
		// It is used for the temporary .xml and .log files, the final file name and the NMFLBB
		// value matched by the row updates.
		xmlName = new StringBuilder()
		.append("ES")
		.append(ReadingArchivesSpain.getNif())
		.append("_")
		.append(timestamp)
		.append("_EMI")
		.toString();
		// Handed to the reader before the first record of this file is read.
		ReadingArchivesSpain.setXmlName(xmlName);
		
		// The header must be attached before datiFattureEmesse runs, because that method fills the
		// register list and may write this file and recurse into the next one.
		suministroLRFacturasEmitidas = objectFactoryLR.createSuministroLRFacturasEmitidas();
		datiCabecera("DTE");
		datiFattureEmesse();		
		
	}
	
	/**
	 *     
	 *          SAVE XML invoices RECEIVED
	 */
	
	public static void createRecibidas(String year, String month , String sendType , 
			BigDecimal progressive, String whereAgg){
		//inizializzo ReadingArchivesSpain in modo da poter costruire l'XML
		if(ReadingArchivesSpain.initialize(year, month , sendType , progressive ,"DTR", whereAgg)){
			
			
			// Same set-up as the issued pass, reached only when initialize accepted "DTR".
			objectFactoryLR = new ObjectFactory();
			objectFactoryInf = new https.www2_agenciatributaria_gob_es.static_files.common.internet.dep.aplicaciones.es.aeat.ssii.fact.ws.suministroinformacion.ObjectFactory();
			// parte dalla prima
			isEof = false;
			prepareNewXmlRecibidas();		
		}		
	}
	
	
	/**
	 * Mi preparo il nuovo file XML
	 * </p>Ho bisogno di:
	 * </p> 1- Informazioni sul contribuente
	 * </p> 2- Informazioni sulla fattura
	 * 
	 */
	private static void prepareNewXmlRecibidas() {
			
		// Generazione id XML		
		

		timestamp = df.format(new Date());
		
		// Same name shape as the issued file, with "_REC" at the end, so the two passes never
		// share a name.
		xmlName = new StringBuilder()
		.append("ES")
		.append(ReadingArchivesSpain.getNif())
		.append("_")
		.append(timestamp)
		.append("_REC")
		.toString();
		ReadingArchivesSpain.setXmlName(xmlName);
		
		suministroLRFacturasRecibidas = objectFactoryLR.createSuministroLRFacturasRecibidas();
		datiCabecera("DTR");
		// Fills the received register list; it may write this file and recurse into the next one.
		datiFattureRicevute();		
		
	}
	
	/**
	 * Prepara i dati del titolare e della ditta emittente
	 * 
	 * 
	 */
	private static void datiCabecera (String invoiceType){
	
		// Creazione elemento XML : SuministroInformacion
		suministroInformacion =  objectFactoryInf.createSuministroInformacion();
		
		// A new header is built for every file. The holder and communication type are read from
		// the reader again each time.
		cabecera = objectFactoryInf.createCabeceraSii();
	
		// Fixed schema version string written into every header.
		cabecera.setIDVersionSii("1.1");
		
		// Creazione elemento XML : Titolare
		titular = objectFactoryInf.createPersonaFisicaJuridicaESType();

		titular.setNombreRazon(ReadingArchivesSpain.getNombreRazon());
		
		//Settiamo il NIF del rappresentante legale solo se presente
		if(!ReadingArchivesSpain.getNifRepresentante().trim().isEmpty()) {
			// Only a non-blank value is written, so a blank representative leaves the element out.
			// The getter's value is trimmed without a null check, so it must not be null.
			titular.setNIFRepresentante(ReadingArchivesSpain.getNifRepresentante());
		}

		
		titular.setNIF(ReadingArchivesSpain.getNif());
		
		cabecera.setTitular(titular);
		cabecera.setTipoComunicacion(ReadingArchivesSpain.getTipoComunicacion());
		
		// "DTE" goes to the issued root. Any other value goes to the received root, which must
		// already exist.
		if (invoiceType.equals("DTE")) {
			suministroLRFacturasEmitidas.setCabecera(cabecera);
		}else{
			suministroLRFacturasRecibidas.setCabecera(cabecera);
		}
	
		
		
	}

	/**
	 * Prepara i dati della fattura emessa
	 * 
	 * 
	 */
	private static void datiFattureEmesse (){
		
		//prendo la lista dei registri in modo da poterci aggiungere le fatture
		listRegistroLRFacturasEmitidas = suministroLRFacturasEmitidas.getRegistroLRFacturasEmitidas();
		//leggo il primo record
		String stato = ReadingArchivesSpain.next(true);
		// An "N" on the first read means there are no records. No file is written, and isEof also
		// ends the loop of the call that started this file after an "I" split.
		if (!stato.equals("N")){	
			//cicla su ogni riga del file	
			while (!isEof) {	
				// "I" closes the current file, "N" ends the pass, and any other state means the
				// reader holds one invoice to add. Example: states R, R, I, then R and N. The
				// outer call adds two records and writes file one on "I". The nested call adds one
				// record and writes file two on "N", then sets isEof, and the outer loop stops.
				switch (stato) {
				case "I":
					//scrive l'XML corrente e ne prepara uno nuovo
					writeXmlFile("DTE");
					// The new file's loop runs inside this call. Each split adds one stack level.
					// When the nested call returns, isEof is already true, so this loop ends
					// without another read.
					prepareNewXmlEmitidas();
					break;
											
				case "N":
					// The flag stays true after the "I" write. The nested loop sets it again
					// before adding a record, so what matters here is only whether a record was
					// added.
					if (createXmlEMI) {
						writeXmlFile("DTE");
						createXmlEMI = false;
					}
					isEof = true;
					break;
					
										
				default:		
						// The invoice's values are copied into a new register entry now, before
						// the next read moves the reader on.
						prepareRegistroLRFacturasEmitidas();
						createXmlEMI = true;
						break;
				}					
				if (!isEof) {				
					// next(true) is used only for the first read of a file; the loop continues
					// with next(false).
					stato = ReadingArchivesSpain.next(false);
				}
			}
		} else {
			isEof = true;
		}
	}
	
	/**
	 * Prepara i dati della fattura ricevute
	 * 
	 * 
	 */
	private static void datiFattureRicevute(){
		//prendo la lista dei registri in modo da poterci aggiungere le fatture
		listRegistroLRFacturasRecibidas = suministroLRFacturasRecibidas.getRegistroLRFacturasRecibidas();
		//leggo il primo record
		String stato = ReadingArchivesSpain.next(true);
		if (!stato.equals("N")){	
			//cicla su ogni riga del file	
			while (!isEof) {	
				// Same state machine as datiFattureEmesse, using createXmlREC and "DTR".
				switch (stato) {
				case "I":
					//scrive l'XML corrente e ne prepara uno nuovo
					writeXmlFile("DTR");
					// Recurses into a new received file just as the issued loop does, so a long
					// run of splits deepens the stack.
					prepareNewXmlRecibidas();
					break;
								
					
				case "N":
					if (createXmlREC) {
						writeXmlFile("DTR");
					    createXmlREC = false;
					}
					isEof = true;
					break;
						
										
				default:	
					prepareRegistroLRFacturasRecibidas();
					createXmlREC = true;
					break;
				}					
				if (!isEof) {				
					stato = ReadingArchivesSpain.next(false);
				}
			}
		} else {
			isEof = true;
		}
		
	}
	
	/**
	 * 
	 * Alimento l'elemento LR Facture emessa per la spagna
	 * 
	 */	
	private static void prepareRegistroLRFacturasEmitidas(){
		
		// A new entry object is made for each record, so entries already in the list are never
		// changed by later records.
		lRfacturasEmitidasType = objectFactoryLR.createLRfacturasEmitidasType();
		
		periodoLiquidacion = objectFactoryInf.createRegistroSiiPeriodoLiquidacion();		
		//Anno
		periodoLiquidacion.setEjercicio(ReadingArchivesSpain.getEjercicio());
		//Periodo
		periodoLiquidacion.setPeriodo(ReadingArchivesSpain.getPeriodo());
		
		lRfacturasEmitidasType.setPeriodoLiquidacion(periodoLiquidacion);
		
		iDFactura = objectFactoryInf.createIDFacturaExpedidaType();
		
		iDEmisorfactura = objectFactoryInf.createIDFacturaExpedidaTypeIDEmisorFactura();
		
		// The issued path always uses the NIF for the issuer; it has no IDOtro alternative.
		iDEmisorfactura.setNIF(ReadingArchivesSpain.getNifEmisor());
		
		iDFactura.setIDEmisorFactura(iDEmisorfactura);
		
		iDFactura.setNumSerieFacturaEmisor(ReadingArchivesSpain.getNumSerieFacturaEmisor());
		
		// Optional strings follow one rule: a value is written only when its trimmed form is not
		// empty, so a blank field leaves the element out rather than writing it empty.
		if(!ReadingArchivesSpain.getNumSerieFacturaEmisorResumenFin().trim().equals("")) {
	iDFactura.setNumSerieFacturaEmisorResumenFin(ReadingArchivesSpain.getNumSerieFacturaEmisorResumenFin());
		}
		iDFactura.setFechaExpedicionFacturaEmisor(ReadingArchivesSpain.getFechaExpedicionFacturaEmisor());
		
		lRfacturasEmitidasType.setIDFactura(iDFactura);
		
		facturaExpedida = objectFactoryInf.createFacturaExpedidaType();
		
		facturaExpedida.setTipoFactura(ReadingArchivesSpain.getTipoFactura());
		
		if (!ReadingArchivesSpain.getTipoRectificativa().trim().equals("")) {
			facturaExpedida.setTipoRectificativa(ReadingArchivesSpain.getTipoRectificativa());
		}
		
		// The wrapper is created first and filled through its live ID list. It is attached only
		// when at least one ID was added, so no empty FacturasAgrupadas element is written.
		facturasAgrupadas = objectFactoryInf.createFacturaTypeFacturasAgrupadas();
		
		listIDFacturaAgrupada = facturasAgrupadas.getIDFacturaAgrupada();
		
		// Must come before the loop. Each true from getFatturaRaggruppata adds one ID built from
		// the current grouped values.
		ReadingArchivesSpain.initFattureRaggruppate();
		
		while(ReadingArchivesSpain.getFatturaRaggruppata()) {
			
			idFacturaAgrupada = objectFactoryInf.createIDFacturaARType();
			
			idFacturaAgrupada.setNumSerieFacturaEmisor(ReadingArchivesSpain.getNumSerieFacturaEmisorAgr());
			
			idFacturaAgrupada.setFechaExpedicionFacturaEmisor(ReadingArchivesSpain.getFechaExpedicionFacturaEmisorAgr());
			
			listIDFacturaAgrupada.add(idFacturaAgrupada);
		}
		
		
		if(!listIDFacturaAgrupada.isEmpty()) {
			
			facturaExpedida.setFacturasAgrupadas(facturasAgrupadas);
		}
		
			
		// Same pattern for rectified invoices: initFattureRettificate, then one ID for each true,
		// then the wrapper only if the list is non-empty.
		facturasRectificadas = objectFactoryInf.createFacturaTypeFacturasRectificadas();
		
		listIDFacturaRectificada = facturasRectificadas.getIDFacturaRectificada(); 
		
		ReadingArchivesSpain.initFattureRettificate();
		
		while (ReadingArchivesSpain.getFatturaRettificata()) {
			
			idFacturaRectificada = objectFactoryInf.createIDFacturaARType();
			 
			idFacturaRectificada.setNumSerieFacturaEmisor(ReadingArchivesSpain.getNumSerieFacturaEmisorRect());
			
			idFacturaRectificada.setFechaExpedicionFacturaEmisor(ReadingArchivesSpain.getFechaExpedicionFacturaEmisorRect());
			
			listIDFacturaRectificada.add(idFacturaRectificada);
		}
	
		if(!listIDFacturaRectificada.isEmpty()) {
			facturaExpedida.setFacturasRectificadas(facturasRectificadas);
		}
		
		// Amounts use "0.00" as the marker for absent and are compared as exact text after trim,
		// so "0" or "0.0" counts as a value.
		importeRectificacion = objectFactoryInf.createDesgloseRectificacionType();
		
		importeRectificacion.setBaseRectificada(ReadingArchivesSpain.getBaseRectificada());
		importeRectificacion.setCuotaRectificada(ReadingArchivesSpain.getCuotaRectificada());
		
		if (!ReadingArchivesSpain.getCuotaRecargoRectificado().trim().equals("0.00")) {
			importeRectificacion.setCuotaRecargoRectificado(ReadingArchivesSpain.getCuotaRecargoRectificado());
		}
		
		// Attached when the base or the quota differs from "0.00"; a surcharge alone does not
		// attach it. Example: base "0.00", quota "0.00" and surcharge "3.50" set the surcharge on
		// the object, which then stays out of the file.
		if (!(ReadingArchivesSpain.getBaseRectificada().trim().equals("0.00") && ReadingArchivesSpain.getCuotaRectificada().trim().equals("0.00"))) {
			facturaExpedida.setImporteRectificacion(importeRectificacion);
		}
		
		if (!ReadingArchivesSpain.getFechaOperacion().trim().equals("")) {
			facturaExpedida.setFechaOperacion(ReadingArchivesSpain.getFechaOperacion());
		}
		
		if (!ReadingArchivesSpain.getClaveRegimenEspecialOTrascendencia().trim().equals("")) {
			facturaExpedida.setClaveRegimenEspecialOTrascendencia(ReadingArchivesSpain.getClaveRegimenEspecialOTrascendencia());
		}
	
		if (!ReadingArchivesSpain.getClaveRegimenEspecialOTrascendenciaAdicional1().trim().equals("")) {
			facturaExpedida.setClaveRegimenEspecialOTrascendenciaAdicional1(ReadingArchivesSpain.getClaveRegimenEspecialOTrascendenciaAdicional1());
		}
		
		if (!ReadingArchivesSpain.getClaveRegimenEspecialOTrascendenciaAdicional2().trim().equals("")) {
			facturaExpedida.setClaveRegimenEspecialOTrascendenciaAdicional2(ReadingArchivesSpain.getClaveRegimenEspecialOTrascendenciaAdicional2());
		}
		
		
		if (!ReadingArchivesSpain.getNumRegistroAcuerdoFacturacion().trim().equals("")) {
			facturaExpedida.setNumRegistroAcuerdoFacturacion(ReadingArchivesSpain.getNumRegistroAcuerdoFacturacion());
		}
				
		
		// Total and cost base follow the "0.00" rule, so a zero total is left out of the file.
		if (!ReadingArchivesSpain.getImporteTotal().trim().equals("0.00")) {
			facturaExpedida.setImporteTotal(ReadingArchivesSpain.getImporteTotal());
		}
		
		if (!ReadingArchivesSpain.getBaseImponibleACoste().trim().equals("0.00")) {
			facturaExpedida.setBaseImponibleACoste(ReadingArchivesSpain.getBaseImponibleACoste());
		}
		
		// The description is always written, even when blank.
		facturaExpedida.setDescripcionOperacion(ReadingArchivesSpain.getDescripcionOperacion());
		
		if (!ReadingArchivesSpain.getRefExterna().trim().equals("")) {
			facturaExpedida.setRefExterna(ReadingArchivesSpain.getRefExterna());
		}

		// Yes/no flags are written only when their text is "S"; null or any other value leaves the
		// element out. The same test guards every flag below.
		if( (ReadingArchivesSpain.getFacturaSimplificadaArticulos7273()!=null)&&(ReadingArchivesSpain.getFacturaSimplificadaArticulos7273().toString().equals("S"))){		
			facturaExpedida.setFacturaSimplificadaArticulos7273(ReadingArchivesSpain.getFacturaSimplificadaArticulos7273());
		}
		
		// Created when either the name or the NIF is non-blank. Both are then set as read, so one
		// of them may be blank.
		if (!(ReadingArchivesSpain.getNombreRazonEntidadSucedida().trim().isEmpty()) || !(ReadingArchivesSpain.getNifEntidadSucedida().trim().isEmpty())) {
			
			entidadSucedida = new PersonaFisicaJuridicaUnicaESType();
			
			entidadSucedida.setNombreRazon(ReadingArchivesSpain.getNombreRazonEntidadSucedida());
			
			entidadSucedida.setNIF(ReadingArchivesSpain.getNifEntidadSucedida());
			
			facturaExpedida.setEntidadSucedida(entidadSucedida);
			
		}
		
		if( (ReadingArchivesSpain.getRegPrevioGGEEoREDEMEoCompetencia()!=null)&&(ReadingArchivesSpain.getRegPrevioGGEEoREDEMEoCompetencia().toString().equals("S"))){		
			facturaExpedida.setRegPrevioGGEEoREDEMEoCompetencia(ReadingArchivesSpain.getRegPrevioGGEEoREDEMEoCompetencia());
		}

		if( (ReadingArchivesSpain.getMacrodato()!=null)&&(ReadingArchivesSpain.getMacrodato().toString().equals("S"))){		
			facturaExpedida.setMacrodato(ReadingArchivesSpain.getMacrodato());
		}
		
		if( (ReadingArchivesSpain.getFacturacionDispAdicionalTerceraYsextayDelMercadoOrganizadoDelGas()!=null)&&(ReadingArchivesSpain.getFacturacionDispAdicionalTerceraYsextayDelMercadoOrganizadoDelGas().toString().equals("S"))){		
			facturaExpedida.setFacturacionDispAdicionalTerceraYsextayDelMercadoOrganizadoDelGas(ReadingArchivesSpain.getFacturacionDispAdicionalTerceraYsextayDelMercadoOrganizadoDelGas());
		}
		
		datosInmueble = objectFactoryInf.createFacturaExpedidaTypeDatosInmueble();
		
		listDatosInmueble = datosInmueble.getDetalleInmueble();
		
		// No init call comes before this loop, unlike the grouped and rectified loops. Each true
		// adds one property with its location and, when non-blank, its cadastral reference.
		while (ReadingArchivesSpain.getDetalleInMueble()) {
			
			detalleInmueble = objectFactoryInf.createDatosInmuebleType();
			
			detalleInmueble.setSituacionInmueble(ReadingArchivesSpain.getSituacionInmueble());
			
			if (!ReadingArchivesSpain.getReferenciaCatastral().trim().equals("")) {
				detalleInmueble.setReferenciaCatastral(ReadingArchivesSpain.getReferenciaCatastral());
			}
			
			listDatosInmueble.add(detalleInmueble);
			
		}
	
		if (!listDatosInmueble.isEmpty()) {
		
			facturaExpedida.setDatosInmueble(datosInmueble);
		}
		
		// Follows the "0.00" rule and is written whether or not any property line was added.
		if (!ReadingArchivesSpain.getImporteTransmisionSujetoAIva().trim().equals("0.00")) {
			facturaExpedida.setImporteTransmisionInmueblesSujetoAIVA(ReadingArchivesSpain.getImporteTransmisionSujetoAIva());
		}
			
		
		if( (ReadingArchivesSpain.getEmitidaPorTerceros()!=null)&&(ReadingArchivesSpain.getEmitidaPorTerceros().toString().equals("S"))){		
			facturaExpedida.setEmitidaPorTercerosODestinatario(ReadingArchivesSpain.getEmitidaPorTerceros());
		}
		
		if( (ReadingArchivesSpain.getVariosDestinatarios()!=null)&&(ReadingArchivesSpain.getVariosDestinatarios().toString().equals("S"))){		
			facturaExpedida.setVariosDestinatarios(ReadingArchivesSpain.getVariosDestinatarios());
		}
		
		
		if( (ReadingArchivesSpain.getCupon()!=null)&&(ReadingArchivesSpain.getCupon().toString().equals("S"))){		
			facturaExpedida.setCupon(ReadingArchivesSpain.getCupon());
		}
		
		if( (ReadingArchivesSpain.getFacturaSinIdentifDestinatarioAritculo61D()!=null)&&(ReadingArchivesSpain.getFacturaSinIdentifDestinatarioAritculo61D().toString().equals("S"))){		
			facturaExpedida.setFacturaSinIdentifDestinatarioAritculo61D(ReadingArchivesSpain.getFacturaSinIdentifDestinatarioAritculo61D());
		}		
		
		// A new counterparty object is built for each record.
		contraparte = objectFactoryInf.createPersonaFisicaJuridicaType();
		
		contraparte.setNombreRazon(ReadingArchivesSpain.getNombreRazonContraparte());
		
		if (!ReadingArchivesSpain.getNifRepresentanteContraparte().trim().equals("")) {
			contraparte.setNIFRepresentante(ReadingArchivesSpain.getNifRepresentanteContraparte());
		}
		
		
		// The NIF test has no trim, so a value made only of spaces counts as present and is
		// written as the NIF. Otherwise an IDOtro is used, with the country only when non-null and
		// always the ID type and ID.
		if (!ReadingArchivesSpain.getNifContraparte().isEmpty()) {
			contraparte.setNIF(ReadingArchivesSpain.getNifContraparte());
		}else{
			
			iDOtro = objectFactoryInf.createIDOtroType();
			
			if (ReadingArchivesSpain.getCodigoPais()!=null) {
				iDOtro.setCodigoPais(ReadingArchivesSpain.getCodigoPais());
			}
			
			iDOtro.setIDType(ReadingArchivesSpain.getIdType());
				
			iDOtro.setID(ReadingArchivesSpain.getId());
			
			contraparte.setIDOtro(iDOtro);
		}
		
		
		
		facturaExpedida.setContraparte(contraparte);
		
		// Created before either helper runs, because both helpers write into this shared field.
		// "DF" chooses the invoice breakdown; any other value, including lowercase "df", chooses
		// the per-operation breakdown.
		tipoDesglose = objectFactoryInf.createFacturaExpedidaTypeTipoDesglose();
		
		if (ReadingArchivesSpain.getTipoDesglose().equals("DF")) {//DF
			
			desgloseFactura();
			
		}else{// DTO
			
				desgloseTipoOperacion();
		}
		
		// On the "DF" path desgloseFactura always sets its part, so this test attaches it. On the
		// other path it is attached only when services or deliveries produced content.
		if (tipoDesglose.getDesgloseFactura()!=null || tipoDesglose.getDesgloseTipoOperacion()!=null) {
			facturaExpedida.setTipoDesglose(tipoDesglose);
		}
		
		lRfacturasEmitidasType.setFacturaExpedida(facturaExpedida);
		
		// Appended only after every field is set.
		listRegistroLRFacturasEmitidas.add(lRfacturasEmitidasType);
		
	}
	
	
	/**
	 * 
	 * PREPARA IL DESGLOSE
	 * 
	 * 
	 */
	private static void desgloseFactura(){
		
		desgloseFactura = objectFactoryInf.createTipoSinDesgloseType();
		
		sujeta = objectFactoryInf.createSujetaType();
		
		// Up to seven exempt lines, one per numbered slot. A slot is used when its base is not
		// "0.00", and its exemption cause is added only when non-null. Example: slot bases
		// "100.00", "0.00" and "40.00" give two DetalleExenta entries, in slot order.
		exenta = objectFactoryInf.createSujetaTypeExenta();
		
		listDetalleExenta = exenta.getDetalleExenta();
		
		if (!ReadingArchivesSpain.getBaseImponible1().trim().equals("0.00")) {
			
			detalleExenta = new DetalleExentaType();
			
			if (ReadingArchivesSpain.getCausaExencion1()!=null) {
				detalleExenta.setCausaExencion(ReadingArchivesSpain.getCausaExencion1());
			}
		
			detalleExenta.setBaseImponible(ReadingArchivesSpain.getBaseImponible1());
			
			listDetalleExenta.add(detalleExenta);
			
		}			
	
				
		if (!ReadingArchivesSpain.getBaseImponible2().trim().equals("0.00")) {
		
			detalleExenta = new DetalleExentaType();
			
			if (ReadingArchivesSpain.getCausaExencion2()!=null) {
				detalleExenta.setCausaExencion(ReadingArchivesSpain.getCausaExencion2());
			}
			
			detalleExenta.setBaseImponible(ReadingArchivesSpain.getBaseImponible2());
			
			listDetalleExenta.add(detalleExenta);
					
		}	
		
		if (!ReadingArchivesSpain.getBaseImponible3().trim().equals("0.00")) {
		
			detalleExenta = new DetalleExentaType();
			
			if (ReadingArchivesSpain.getCausaExencion3()!=null) {
				detalleExenta.setCausaExencion(ReadingArchivesSpain.getCausaExencion3());
			}
			
			detalleExenta.setBaseImponible(ReadingArchivesSpain.getBaseImponible3());
			
			listDetalleExenta.add(detalleExenta);
					
		}
		
		
		if (!ReadingArchivesSpain.getBaseImponible4().trim().equals("0.00")) {
		
			detalleExenta = new DetalleExentaType();
			
			if (ReadingArchivesSpain.getCausaExencion4()!=null) {
				detalleExenta.setCausaExencion(ReadingArchivesSpain.getCausaExencion4());
			}
			
			detalleExenta.setBaseImponible(ReadingArchivesSpain.getBaseImponible4());
			
			listDetalleExenta.add(detalleExenta);
					
		}	
		
		
		if (!ReadingArchivesSpain.getBaseImponible5().trim().equals("0.00")) {
		
			detalleExenta = new DetalleExentaType();
			
			if (ReadingArchivesSpain.getCausaExencion5()!=null) {
				detalleExenta.setCausaExencion(ReadingArchivesSpain.getCausaExencion5());
			}
			
			detalleExenta.setBaseImponible(ReadingArchivesSpain.getBaseImponible5());
			
			listDetalleExenta.add(detalleExenta);
					
		}
		
		
		if (!ReadingArchivesSpain.getBaseImponible6().trim().equals("0.00")) {
		
			detalleExenta = new DetalleExentaType();
			
			if (ReadingArchivesSpain.getCausaExencion6()!=null) {
				detalleExenta.setCausaExencion(ReadingArchivesSpain.getCausaExencion6());
			}
			
			detalleExenta.setBaseImponible(ReadingArchivesSpain.getBaseImponible6());
			
			listDetalleExenta.add(detalleExenta);
					
		}
		
		
		if (!ReadingArchivesSpain.getBaseImponible7().trim().equals("0.00")) {
		
			detalleExenta = new DetalleExentaType();
			
			if (ReadingArchivesSpain.getCausaExencion7()!=null) {
				detalleExenta.setCausaExencion(ReadingArchivesSpain.getCausaExencion7());
			}
			
			detalleExenta.setBaseImponible(ReadingArchivesSpain.getBaseImponible7());
			
			listDetalleExenta.add(detalleExenta);
					
		}
		
		// Exenta is attached to Sujeta only when at least one slot was used.
		if (exenta.getDetalleExenta().size()!=0) {
			
			sujeta.setExenta(exenta);
			
		}
				
		noExenta = objectFactoryInf.createSujetaTypeNoExenta();
		
		// TipoNoExenta is set every time, but NoExenta reaches the file only when the VAT loop
		// below adds at least one line.
		noExenta.setTipoNoExenta(ReadingArchivesSpain.getTipoNoExenta());		
		
		desgloseIVA = objectFactoryInf.createSujetaTypeNoExentaDesgloseIVA();
		
		listDetalleIVA = desgloseIVA.getDetalleIVA();
		
		// Each true from getDetalleIva adds one line. The base is always set; the rate, charged
		// quota and equivalence surcharge rate and quota are set only when not "0.00".
		while (ReadingArchivesSpain.getDetalleIva()) {
			
			detalleIVA = objectFactoryInf.createDetalleIVAEmitidaType();
			
			if (!ReadingArchivesSpain.getTipoImpositivoDI().trim().equals("0.00")) {
				detalleIVA.setTipoImpositivo(ReadingArchivesSpain.getTipoImpositivoDI());
			}
			
			detalleIVA.setBaseImponible(ReadingArchivesSpain.getBaseImponibleDI());
			
			
			if (!ReadingArchivesSpain.getCuotaRepercutidaDI().trim().equals("0.00")) {
				detalleIVA.setCuotaRepercutida(ReadingArchivesSpain.getCuotaRepercutidaDI());
			}

			if (!ReadingArchivesSpain.getTipoRecargoEquivalenciaDI().trim().equals("0.00")) {
				detalleIVA.setTipoRecargoEquivalencia(ReadingArchivesSpain.getTipoRecargoEquivalenciaDI());
			}
			
			
			if (!ReadingArchivesSpain.getCuotaRecargoEquivalenciaDI().trim().equals("0.00")) {
				detalleIVA.setCuotaRecargoEquivalencia(ReadingArchivesSpain.getCuotaRecargoEquivalenciaDI());
			}
			
			listDetalleIVA.add(detalleIVA);
			
		}
		
		if(!listDetalleIVA.isEmpty()) {
			
			noExenta.setDesgloseIVA(desgloseIVA);
			
			sujeta.setNoExenta(noExenta);
			
		}
		
		// Sujeta is attached when there is any exempt or non-exempt content.
		if((exenta.getDetalleExenta().size()!=0)||(!listDetalleIVA.isEmpty()) ) {
			
			desgloseFactura.setSujeta(sujeta);
			
		}
		
		noSujeta = objectFactoryInf.createNoSujetaType();
		
		if (!ReadingArchivesSpain.getImportePorArticulos714Otros().trim().equals("0.00")) {
			noSujeta.setImportePorArticulos714Otros(ReadingArchivesSpain.getImportePorArticulos714Otros());
		}
		
		if (!ReadingArchivesSpain.getImporteTaiReglasLocalizacion().trim().equals("0.00")) {
			noSujeta.setImporteTAIReglasLocalizacion(ReadingArchivesSpain.getImporteTaiReglasLocalizacion());		
		}
		
		// NoSujeta is attached when at least one of its two amounts is not "0.00". Example:
		// ImportePorArticulos714Otros "120.00" with the TAI amount "0.00" writes only the first
		// amount.
		if (!(ReadingArchivesSpain.getImporteTaiReglasLocalizacion().trim().equals("0.00") && ReadingArchivesSpain.getImportePorArticulos714Otros().trim().equals("0.00"))) {
			desgloseFactura.setNoSujeta(noSujeta);
		}		
		
		// Set without a condition, so a "DF" record always gets a DesgloseFactura element, even
		// when Sujeta and NoSujeta are both absent.
		tipoDesglose.setDesgloseFactura(desgloseFactura);
		
	}
	
	private static void desgloseTipoOperacion(){
		
		// The per-operation breakdown has two halves. Services read the Ser getters into
		// prestacionServicios, and deliveries read the same getters as desgloseFactura into
		// entrega. Each half, and the whole, is attached only when it holds content.
		desgloseTipoOperacion = objectFactoryInf.createTipoConDesgloseType();
		
		prestacionServicios = objectFactoryInf.createTipoSinDesglosePrestacionType();
		
		sujetaPrestacion = objectFactoryInf.createSujetaPrestacionType();
		
		exentaPrestacion = objectFactoryInf.createSujetaPrestacionTypeExenta();
		
		listDetalleExentaPrestacion = exentaPrestacion.getDetalleExenta();
		
		// Seven service exempt slots follow the same rule as in desgloseFactura: a slot is used
		// when its base is not "0.00", and its cause is added only when non-null.
		if (!ReadingArchivesSpain.getBaseImponibleSer1().trim().equals("0.00")) {
	
			detalleExentaPrestacion = new DetalleExentaType();
			
			if (ReadingArchivesSpain.getCausaExencionSer1()!=null) {
				detalleExentaPrestacion.setCausaExencion(ReadingArchivesSpain.getCausaExencionSer1());
			}
		
			detalleExentaPrestacion.setBaseImponible(ReadingArchivesSpain.getBaseImponibleSer1());
			
			listDetalleExentaPrestacion.add(detalleExentaPrestacion);
			
		}		
		
				
		if (!ReadingArchivesSpain.getBaseImponibleSer2().trim().equals("0.00")) {
		
			detalleExentaPrestacion = new DetalleExentaType();
			
			if (ReadingArchivesSpain.getCausaExencionSer2()!=null) {
				detalleExentaPrestacion.setCausaExencion(ReadingArchivesSpain.getCausaExencionSer2());
			}
			
			detalleExentaPrestacion.setBaseImponible(ReadingArchivesSpain.getBaseImponibleSer2());
			
			listDetalleExentaPrestacion.add(detalleExentaPrestacion);
					
		}	
		
		if (!ReadingArchivesSpain.getBaseImponibleSer3().trim().equals("0.00")) {
		
			detalleExentaPrestacion = new DetalleExentaType();
			
			if (ReadingArchivesSpain.getCausaExencionSer3()!=null) {
				detalleExentaPrestacion.setCausaExencion(ReadingArchivesSpain.getCausaExencionSer3());
			}
		
			detalleExentaPrestacion.setBaseImponible(ReadingArchivesSpain.getBaseImponibleSer3());
			
			listDetalleExentaPrestacion.add(detalleExentaPrestacion);
					
		}
		
		
		if (!ReadingArchivesSpain.getBaseImponibleSer4().trim().equals("0.00")) {
		
			detalleExentaPrestacion = new DetalleExentaType();
			
			if (ReadingArchivesSpain.getCausaExencionSer4()!=null) {
				detalleExentaPrestacion.setCausaExencion(ReadingArchivesSpain.getCausaExencionSer4());
			}
		
			detalleExentaPrestacion.setBaseImponible(ReadingArchivesSpain.getBaseImponibleSer4());
			
			listDetalleExentaPrestacion.add(detalleExentaPrestacion);
					
		}	
		
		if (!ReadingArchivesSpain.getBaseImponibleSer5().trim().equals("0.00")) {
		
			detalleExentaPrestacion = new DetalleExentaType();
			
			if (ReadingArchivesSpain.getCausaExencionSer5()!=null) {
				detalleExentaPrestacion.setCausaExencion(ReadingArchivesSpain.getCausaExencionSer5());
			}
		
			detalleExentaPrestacion.setBaseImponible(ReadingArchivesSpain.getBaseImponibleSer5());
			
			listDetalleExentaPrestacion.add(detalleExentaPrestacion);
					
		}	
		
		
		if (!ReadingArchivesSpain.getBaseImponibleSer6().trim().equals("0.00")) {
		
			detalleExentaPrestacion = new DetalleExentaType();
			
			if (ReadingArchivesSpain.getCausaExencionSer6()!=null) {
				detalleExentaPrestacion.setCausaExencion(ReadingArchivesSpain.getCausaExencionSer6());
			}
		
			detalleExentaPrestacion.setBaseImponible(ReadingArchivesSpain.getBaseImponibleSer6());
			
			listDetalleExentaPrestacion.add(detalleExentaPrestacion);
					
		}
		
		
		if (!ReadingArchivesSpain.getBaseImponibleSer7().trim().equals("0.00")) {
		
			detalleExentaPrestacion = new DetalleExentaType();
			
			if (ReadingArchivesSpain.getCausaExencionSer7()!=null) {
				detalleExentaPrestacion.setCausaExencion(ReadingArchivesSpain.getCausaExencionSer7());
			}
		
			detalleExentaPrestacion.setBaseImponible(ReadingArchivesSpain.getBaseImponibleSer7());
			
			listDetalleExentaPrestacion.add(detalleExentaPrestacion);
					
		}
		
		
		if (exentaPrestacion.getDetalleExenta().size()!=0) {
			
			sujetaPrestacion.setExenta(exentaPrestacion);
			
		}
		
		noExentaPrestacion = objectFactoryInf.createSujetaPrestacionTypeNoExenta();
		
		noExentaPrestacion.setTipoNoExenta(ReadingArchivesSpain.getTipoNoExentaSer());		
		
		desgloseIVAPrestacion = objectFactoryInf.createSujetaPrestacionTypeNoExentaDesgloseIVA();
		
		listDetalleIVAPrestacion = desgloseIVAPrestacion.getDetalleIVA();
		
		// Service VAT lines carry only a rate, a base and a charged quota; no equivalence
		// surcharge fields are read for them.
		while (ReadingArchivesSpain.getDetalleIvaPrestacion()) {
			
			detalleIVAPrestacion = objectFactoryInf.createDetalleIVAEmitidaPrestacionType();
			
			if (!ReadingArchivesSpain.getTipoImpositivoDIPrestacion().trim().equals("0.00")) {
				detalleIVAPrestacion.setTipoImpositivo(ReadingArchivesSpain.getTipoImpositivoDIPrestacion());
			}
			
			detalleIVAPrestacion.setBaseImponible(ReadingArchivesSpain.getBaseImponibleDIPrestacion());
			
			
			if (!ReadingArchivesSpain.getCuotaRepercutidaDIPrestacion().trim().equals("0.00")) {
				detalleIVAPrestacion.setCuotaRepercutida(ReadingArchivesSpain.getCuotaRepercutidaDIPrestacion());
			}
			
			listDetalleIVAPrestacion.add(detalleIVAPrestacion);
			
		}
		
		if(!listDetalleIVAPrestacion.isEmpty()) {
			
			noExentaPrestacion.setDesgloseIVA(desgloseIVAPrestacion);
			
			sujetaPrestacion.setNoExenta(noExentaPrestacion);
			
		}
		
		// Service Sujeta is attached when either exempt or VAT lines exist.
		if((exentaPrestacion.getDetalleExenta().size()!=0)||(!listDetalleIVAPrestacion.isEmpty()) ) {
			
			prestacionServicios.setSujeta(sujetaPrestacion);
			
		}
		
		noSujeta = objectFactoryInf.createNoSujetaType();
		
		if (!ReadingArchivesSpain.getImportePorArticulos714OtrosSer().trim().equals("0.00")) {
				noSujeta.setImportePorArticulos714Otros(ReadingArchivesSpain.getImportePorArticulos714OtrosSer());
		}
		
		if (!ReadingArchivesSpain.getImporteTaiReglasLocalizacionSer().trim().equals("0.00")) {
			noSujeta.setImporteTAIReglasLocalizacion(ReadingArchivesSpain.getImporteTaiReglasLocalizacionSer());		
		}
		
		// Presence is tested on the fields actually set rather than on the strings. The result
		// matches the string test used in desgloseFactura.
		if ((noSujeta.getImportePorArticulos714Otros() !=null || noSujeta.getImporteTAIReglasLocalizacion()!=null)) {
			prestacionServicios.setNoSujeta(noSujeta);
		}		
		
		// Services are attached only if Sujeta or NoSujeta was set.
		if ((prestacionServicios.getSujeta()!=null)||(prestacionServicios.getNoSujeta()!=null)) {
			desgloseTipoOperacion.setPrestacionServicios(prestacionServicios);
		}
		
		
		/*
		 * ENTREGA
		 */
		
		entrega = objectFactoryInf.createTipoSinDesgloseType();
		
		// Deliveries reuse the shared sujeta, exenta and noExenta fields with new objects, so
		// nothing built earlier for services is touched.
		sujeta = objectFactoryInf.createSujetaType();
		
		exenta = objectFactoryInf.createSujetaTypeExenta();
		
		listDetalleExenta = exenta.getDetalleExenta();
		
		if (!ReadingArchivesSpain.getBaseImponible1().trim().equals("0.00")) {
			
			detalleExenta = new DetalleExentaType();
			
			if (ReadingArchivesSpain.getCausaExencion1()!=null) {
				detalleExenta.setCausaExencion(ReadingArchivesSpain.getCausaExencion1());
			}
		
			detalleExenta.setBaseImponible(ReadingArchivesSpain.getBaseImponible1());
			
			listDetalleExenta.add(detalleExenta);
			
		}			
				
		if (!ReadingArchivesSpain.getBaseImponible2().trim().equals("0.00")) {
		
			detalleExenta = new DetalleExentaType();
			
			if (ReadingArchivesSpain.getCausaExencion2()!=null) {
				detalleExenta.setCausaExencion(ReadingArchivesSpain.getCausaExencion2());
			}
			
			detalleExenta.setBaseImponible(ReadingArchivesSpain.getBaseImponible2());
			
			listDetalleExenta.add(detalleExenta);
					
		}	
		
		if (!ReadingArchivesSpain.getBaseImponible3().trim().equals("0.00")) {
		
			detalleExenta = new DetalleExentaType();
			
			if (ReadingArchivesSpain.getCausaExencion3()!=null) {
				detalleExenta.setCausaExencion(ReadingArchivesSpain.getCausaExencion3());
			}
			
			detalleExenta.setBaseImponible(ReadingArchivesSpain.getBaseImponible3());
			
			listDetalleExenta.add(detalleExenta);
					
		}
		
		
		if (!ReadingArchivesSpain.getBaseImponible4().trim().equals("0.00")) {
		
			detalleExenta = new DetalleExentaType();
			
			if (ReadingArchivesSpain.getCausaExencion4()!=null) {
				detalleExenta.setCausaExencion(ReadingArchivesSpain.getCausaExencion4());
			}
			
			detalleExenta.setBaseImponible(ReadingArchivesSpain.getBaseImponible4());
			
			listDetalleExenta.add(detalleExenta);
					
		}	
		
		
		if (!ReadingArchivesSpain.getBaseImponible5().trim().equals("0.00")) {
		
			detalleExenta = new DetalleExentaType();
			
			if (ReadingArchivesSpain.getCausaExencion5()!=null) {
				detalleExenta.setCausaExencion(ReadingArchivesSpain.getCausaExencion5());
			}
			
			detalleExenta.setBaseImponible(ReadingArchivesSpain.getBaseImponible5());
			
			listDetalleExenta.add(detalleExenta);
					
		}
		
		
		if (!ReadingArchivesSpain.getBaseImponible6().trim().equals("0.00")) {
		
			detalleExenta = new DetalleExentaType();
			
			if (ReadingArchivesSpain.getCausaExencion6()!=null) {
				detalleExenta.setCausaExencion(ReadingArchivesSpain.getCausaExencion6());
			}
			
			detalleExenta.setBaseImponible(ReadingArchivesSpain.getBaseImponible6());
			
			listDetalleExenta.add(detalleExenta);
					
		}
		
		
		if (!ReadingArchivesSpain.getBaseImponible7().trim().equals("0.00")) {
		
			detalleExenta = new DetalleExentaType();
			
			if (ReadingArchivesSpain.getCausaExencion7()!=null) {
				detalleExenta.setCausaExencion(ReadingArchivesSpain.getCausaExencion7());
			}
			
			detalleExenta.setBaseImponible(ReadingArchivesSpain.getBaseImponible7());
			
			listDetalleExenta.add(detalleExenta);
					
		}
		
		if (exenta.getDetalleExenta().size()!=0) {
			
			sujeta.setExenta(exenta);
			
		}
				
		noExenta = objectFactoryInf.createSujetaTypeNoExenta();
		
		noExenta.setTipoNoExenta(ReadingArchivesSpain.getTipoNoExenta());		
		
		desgloseIVA = objectFactoryInf.createSujetaTypeNoExentaDesgloseIVA();
		
		listDetalleIVA = desgloseIVA.getDetalleIVA();
		
		// getDetalleIva is looped here just as in desgloseFactura. Only one of the two methods
		// runs for each record, chosen by the breakdown type.
		while (ReadingArchivesSpain.getDetalleIva()) {
			
			detalleIVA = objectFactoryInf.createDetalleIVAEmitidaType();
			
			if (!ReadingArchivesSpain.getTipoImpositivoDI().trim().equals("0.00")) {
				detalleIVA.setTipoImpositivo(ReadingArchivesSpain.getTipoImpositivoDI());
			}
			
			detalleIVA.setBaseImponible(ReadingArchivesSpain.getBaseImponibleDI());
			
			
			if (!ReadingArchivesSpain.getCuotaRepercutidaDI().trim().equals("0.00")) {
				detalleIVA.setCuotaRepercutida(ReadingArchivesSpain.getCuotaRepercutidaDI());
			}

			if (!ReadingArchivesSpain.getTipoRecargoEquivalenciaDI().trim().equals("0.00")) {
				detalleIVA.setTipoRecargoEquivalencia(ReadingArchivesSpain.getTipoRecargoEquivalenciaDI());
			}
			
			
			if (!ReadingArchivesSpain.getCuotaRecargoEquivalenciaDI().trim().equals("0.00")) {
				detalleIVA.setCuotaRecargoEquivalencia(ReadingArchivesSpain.getCuotaRecargoEquivalenciaDI());
			}
			
			listDetalleIVA.add(detalleIVA);
			
		}
		
		if(!listDetalleIVA.isEmpty()) {
			
			noExenta.setDesgloseIVA(desgloseIVA);
			
			sujeta.setNoExenta(noExenta);
			
		}
		
		// Same condition as desgloseFactura uses, but tested on the attached objects.
		if((sujeta.getExenta()!=null)||(sujeta.getNoExenta()!=null) ) {
			
			entrega.setSujeta(sujeta);
			
		}
		
		// noSujeta gets a new object for deliveries. The service object stays reachable through
		// prestacionServicios.
		noSujeta = objectFactoryInf.createNoSujetaType();
		
		if (!ReadingArchivesSpain.getImportePorArticulos714Otros().trim().equals("0.00")) {
			noSujeta.setImportePorArticulos714Otros(ReadingArchivesSpain.getImportePorArticulos714Otros());
		}
		
		if (!ReadingArchivesSpain.getImporteTaiReglasLocalizacion().trim().equals("0.00")) {
			noSujeta.setImporteTAIReglasLocalizacion(ReadingArchivesSpain.getImporteTaiReglasLocalizacion());		
		}
		
		if ((noSujeta.getImportePorArticulos714Otros() !=null || noSujeta.getImporteTAIReglasLocalizacion()!=null)) {
			entrega.setNoSujeta(noSujeta);
		}		
		
		if ((entrega.getNoSujeta()!=null)||(entrega.getSujeta()!=null) ) {
			desgloseTipoOperacion.setEntrega(entrega);
			
		}
		
		
		// If neither half has content, DesgloseTipoOperacion is not set and the entry has no
		// TipoDesglose element.
		if ((desgloseTipoOperacion.getPrestacionServicios()!=null)||(desgloseTipoOperacion.getEntrega()!=null)) {
			tipoDesglose.setDesgloseTipoOperacion(desgloseTipoOperacion);
		}
		
	}
	
	
	/**
	 * 
	 * Alimento l'elemento LR Facture ricevuta per la spagna
	 * 
	 */	
	private static void prepareRegistroLRFacturasRecibidas(){
		
		
		lRfacturasRecibidasType = objectFactoryLR.createLRFacturasRecibidasType();
		
		periodoLiquidacion = objectFactoryInf.createRegistroSiiPeriodoLiquidacion();		
		//Anno
		periodoLiquidacion.setEjercicio(ReadingArchivesSpain.getEjercicio());
		//Periodo
		periodoLiquidacion.setPeriodo(ReadingArchivesSpain.getPeriodo());
		
		lRfacturasRecibidasType.setPeriodoLiquidacion(periodoLiquidacion);
		
		iDFacturaRec = objectFactoryInf.createIDFacturaRecibidaType();
		
		iDEmisorfacturaRec = objectFactoryInf.createIDFacturaRecibidaTypeIDEmisorFactura();
		
		// The issuer is identified by NIF when the raw NIF is non-empty. Otherwise it gets an
		// IDOtro built from the same country, type and ID getters that the counterparty uses
		// below.
		if (!ReadingArchivesSpain.getNifEmisor().isEmpty()){
		
			iDEmisorfacturaRec.setNIF(ReadingArchivesSpain.getNifEmisor());
		
		}else{
			
			iDOtro = objectFactoryInf.createIDOtroType();
			
			if (ReadingArchivesSpain.getCodigoPais()!=null) {
				iDOtro.setCodigoPais(ReadingArchivesSpain.getCodigoPais());
			}
			
			iDOtro.setIDType(ReadingArchivesSpain.getIdType());
				
			iDOtro.setID(ReadingArchivesSpain.getId());
			
			iDEmisorfacturaRec.setIDOtro(iDOtro);
		}
		
		iDFacturaRec.setIDEmisorFactura(iDEmisorfacturaRec);
		
		iDFacturaRec.setNumSerieFacturaEmisor(ReadingArchivesSpain.getNumSerieFacturaEmisor());
		
		// Same non-blank rule as on the issued path.
		if(!ReadingArchivesSpain.getNumSerieFacturaEmisorResumenFin().trim().equals("")) {
			iDFacturaRec.setNumSerieFacturaEmisorResumenFin(ReadingArchivesSpain.getNumSerieFacturaEmisorResumenFin());
				}
		
		iDFacturaRec.setFechaExpedicionFacturaEmisor(ReadingArchivesSpain.getFechaExpedicionFacturaEmisor());
		
		lRfacturasRecibidasType.setIDFactura(iDFacturaRec);
		
		facturaRecibida = objectFactoryInf.createFacturaRecibidaType();
		
		facturaRecibida.setTipoFactura(ReadingArchivesSpain.getTipoFactura());
		
		if (!ReadingArchivesSpain.getTipoRectificativa().trim().equals("")) {
			facturaRecibida.setTipoRectificativa(ReadingArchivesSpain.getTipoRectificativa());
		}
		
		facturasAgrupadas = objectFactoryInf.createFacturaTypeFacturasAgrupadas();
		
		listIDFacturaAgrupada = facturasAgrupadas.getIDFacturaAgrupada();
		
		ReadingArchivesSpain.initFattureRaggruppate();
		
		while(ReadingArchivesSpain.getFatturaRaggruppata()) {
			
			idFacturaAgrupada = objectFactoryInf.createIDFacturaARType();
			
			idFacturaAgrupada.setNumSerieFacturaEmisor(ReadingArchivesSpain.getNumSerieFacturaEmisorAgr());
			
			idFacturaAgrupada.setFechaExpedicionFacturaEmisor(ReadingArchivesSpain.getFechaExpedicionFacturaEmisorAgr());
			
			listIDFacturaAgrupada.add(idFacturaAgrupada);
		}
		
		
		if(!listIDFacturaAgrupada.isEmpty()) {
			
			facturaRecibida.setFacturasAgrupadas(facturasAgrupadas);
		}
		
			
		facturasRectificadas = objectFactoryInf.createFacturaTypeFacturasRectificadas();
		
		listIDFacturaRectificada = facturasRectificadas.getIDFacturaRectificada(); 
		
		ReadingArchivesSpain.initFattureRettificate();
		
		while (ReadingArchivesSpain.getFatturaRettificata()) {
			
			idFacturaRectificada = objectFactoryInf.createIDFacturaARType();
			 
			idFacturaRectificada.setNumSerieFacturaEmisor(ReadingArchivesSpain.getNumSerieFacturaEmisorRect());
			
			idFacturaRectificada.setFechaExpedicionFacturaEmisor(ReadingArchivesSpain.getFechaExpedicionFacturaEmisorRect());
			
			listIDFacturaRectificada.add(idFacturaRectificada);
		}
	
		if(!listIDFacturaRectificada.isEmpty()) {
			facturaRecibida.setFacturasRectificadas(facturasRectificadas);
		}
		
		importeRectificacion = objectFactoryInf.createDesgloseRectificacionType();
		
		importeRectificacion.setBaseRectificada(ReadingArchivesSpain.getBaseRectificada());
		importeRectificacion.setCuotaRectificada(ReadingArchivesSpain.getCuotaRectificada());
		// Unlike the issued path, all three amounts are set here without a condition.
		importeRectificacion.setCuotaRecargoRectificado(ReadingArchivesSpain.getCuotaRecargoRectificado());
		
		
		// Attached if any of the three amounts differs from "0.00". Example: base and quota "0.00"
		// with surcharge "2.10" still attach the element.
		if (!(ReadingArchivesSpain.getBaseRectificada().trim().equals("0.00") && 
				ReadingArchivesSpain.getCuotaRectificada().trim().equals("0.00") &&
				ReadingArchivesSpain.getCuotaRecargoRectificado().trim().equals("0.00"))) {
			facturaRecibida.setImporteRectificacion(importeRectificacion);
		}
		
		if (!ReadingArchivesSpain.getFechaOperacion().trim().equals("")) {
			facturaRecibida.setFechaOperacion(ReadingArchivesSpain.getFechaOperacion());
		}
		
		// Always set here, even when blank, whereas the issued path leaves out a blank key.
		facturaRecibida.setClaveRegimenEspecialOTrascendencia(ReadingArchivesSpain.getClaveRegimenEspecialOTrascendencia());
	
		if (!ReadingArchivesSpain.getClaveRegimenEspecialOTrascendenciaAdicional1().trim().equals("")) {
			facturaRecibida.setClaveRegimenEspecialOTrascendenciaAdicional1(ReadingArchivesSpain.getClaveRegimenEspecialOTrascendenciaAdicional1());
		}
		
		if (!ReadingArchivesSpain.getClaveRegimenEspecialOTrascendenciaAdicional2().trim().equals("")) {
			facturaRecibida.setClaveRegimenEspecialOTrascendenciaAdicional2(ReadingArchivesSpain.getClaveRegimenEspecialOTrascendenciaAdicional2());
		}
		
		if (!ReadingArchivesSpain.getNumRegistroAcuerdoFacturacion().trim().equals("")) {
			facturaRecibida.setNumRegistroAcuerdoFacturacion(ReadingArchivesSpain.getNumRegistroAcuerdoFacturacion());
		}
				
		
		if (!ReadingArchivesSpain.getImporteTotal().trim().equals("0.00")) {
			facturaRecibida.setImporteTotal(ReadingArchivesSpain.getImporteTotal());
		}
		
		if (!ReadingArchivesSpain.getBaseImponibleACoste().trim().equals("0.00")) {
			facturaRecibida.setBaseImponibleACoste(ReadingArchivesSpain.getBaseImponibleACoste());
		}
		
		facturaRecibida.setDescripcionOperacion(ReadingArchivesSpain.getDescripcionOperacion());
		
		if (!ReadingArchivesSpain.getRefExterna().trim().equals("")) {
			facturaRecibida.setRefExterna(ReadingArchivesSpain.getRefExterna());
		}

		if( (ReadingArchivesSpain.getFacturaSimplificadaArticulos7273()!=null)&&(ReadingArchivesSpain.getFacturaSimplificadaArticulos7273().toString().equals("S"))){		
			facturaRecibida.setFacturaSimplificadaArticulos7273(ReadingArchivesSpain.getFacturaSimplificadaArticulos7273());
		}
		
		if (!(ReadingArchivesSpain.getNombreRazonEntidadSucedida().trim().isEmpty()) || !(ReadingArchivesSpain.getNifEntidadSucedida().trim().isEmpty())) {
			
			entidadSucedida = new PersonaFisicaJuridicaUnicaESType();
			
			entidadSucedida.setNombreRazon(ReadingArchivesSpain.getNombreRazonEntidadSucedida());
			
			entidadSucedida.setNIF(ReadingArchivesSpain.getNifEntidadSucedida());
			
			facturaRecibida.setEntidadSucedida(entidadSucedida);
			
		}
		
		if( (ReadingArchivesSpain.getRegPrevioGGEEoREDEMEoCompetencia()!=null)&&(ReadingArchivesSpain.getRegPrevioGGEEoREDEMEoCompetencia().toString().equals("S"))){		
			facturaRecibida.setRegPrevioGGEEoREDEMEoCompetencia(ReadingArchivesSpain.getRegPrevioGGEEoREDEMEoCompetencia());
		}

		if( (ReadingArchivesSpain.getMacrodato()!=null)&&(ReadingArchivesSpain.getMacrodato().toString().equals("S"))){		
			facturaRecibida.setMacrodato(ReadingArchivesSpain.getMacrodato());
		}

		// The received breakdown has two optional lists, reverse-charge lines and ordinary VAT
		// lines. It is attached only when at least one of them is present.
		desgloseFacturaRec = objectFactoryInf.createDesgloseFacturaRecibidasType();
		
		inversionSujetoPasivo = objectFactoryInf.createDesgloseFacturaRecibidasTypeInversionSujetoPasivo();
		
		listDetalleIVARec = inversionSujetoPasivo.getDetalleIVA();
		
		// Reverse-charge lines always set the rate, base, paid quota and investment-good flag. The
		// surcharge rate and quota are set only when not "0.00".
		while (ReadingArchivesSpain.getDetalleIvaRec()) {
			
			detalleIVARec = objectFactoryInf.createDetalleIVARecibida2Type();
			
			detalleIVARec.setTipoImpositivo(ReadingArchivesSpain.getTipoImpositivoRec());
			detalleIVARec.setBaseImponible(ReadingArchivesSpain.getBaseImponibleRec());
			detalleIVARec.setCuotaSoportada(ReadingArchivesSpain.getCuotaSoportadaRec());
			
			if (!ReadingArchivesSpain.getTipoRecargoEquivalenciaRec().trim().equals("0.00")) {
				detalleIVARec.setTipoRecargoEquivalencia(ReadingArchivesSpain.getTipoRecargoEquivalenciaRec());
			}
			
			
			if (!ReadingArchivesSpain.getCuotaRecargoEquivalenciaRec().trim().equals("0.00")) {
				detalleIVARec.setCuotaRecargoEquivalencia(ReadingArchivesSpain.getCuotaRecargoEquivalenciaRec());
			}
			detalleIVARec.setBienInversion(ReadingArchivesSpain.getBienInversionRec());
			
			listDetalleIVARec.add(detalleIVARec);	
		}
	
		if(!listDetalleIVARec.isEmpty()) {
			
			desgloseFacturaRec.setInversionSujetoPasivo(inversionSujetoPasivo);
		}
		
		desgloseIVARec = objectFactoryInf.createDesgloseFacturaRecibidasTypeDesgloseIVA();
		
		listDetalleIVARec2 = desgloseIVARec.getDetalleIVA();
		
		// Ordinary VAT lines: only the base and the investment-good flag are set without a
		// condition. The rate, paid quota, surcharge rate and quota, and compensation percent and
		// amount are each left out at "0.00".
		while (ReadingArchivesSpain.getDetalleIvaRec2()) {
			
			detalleIVARec2 = objectFactoryInf.createDetalleIVARecibidaType();
			
			if (!ReadingArchivesSpain.getTipoImpositivoRec2().trim().equals("0.00")) {
				detalleIVARec2.setTipoImpositivo(ReadingArchivesSpain.getTipoImpositivoRec2());
			}
			
			detalleIVARec2.setBaseImponible(ReadingArchivesSpain.getBaseImponibleRec2());
			
			
			if (!ReadingArchivesSpain.getCuotaSoportadaRec2().trim().equals("0.00")) {
				detalleIVARec2.setCuotaSoportada(ReadingArchivesSpain.getCuotaSoportadaRec2());
			}

			if (!ReadingArchivesSpain.getTipoRecargoEquivalenciaRec2().trim().equals("0.00")) {
				detalleIVARec2.setTipoRecargoEquivalencia(ReadingArchivesSpain.getTipoRecargoEquivalenciaRec2());
			}
					
			if (!ReadingArchivesSpain.getCuotaRecargoEquivalenciaRec2().trim().equals("0.00")) {
				detalleIVARec2.setCuotaRecargoEquivalencia(ReadingArchivesSpain.getCuotaRecargoEquivalenciaRec2());
			}

			if (!ReadingArchivesSpain.getPorcentCompensacionReagYPRec2().trim().equals("0.00")) {
				detalleIVARec2.setPorcentCompensacionREAGYP(ReadingArchivesSpain.getPorcentCompensacionReagYPRec2());
			}
					
			if (!ReadingArchivesSpain.getImporteCompensacionReagYPRec2().trim().equals("0.00")) {
				detalleIVARec2.setImporteCompensacionREAGYP(ReadingArchivesSpain.getImporteCompensacionReagYPRec2());
			}
			
			detalleIVARec2.setBienInversion(ReadingArchivesSpain.getBienInversionRec2());
			
			listDetalleIVARec2.add(detalleIVARec2);
			
		}
		
		if(!listDetalleIVARec2.isEmpty()) {
			
			desgloseFacturaRec.setDesgloseIVA(desgloseIVARec);
			
		}
		
		
		
		// Tested on the attached lists, so an entry with neither list gets no DesgloseFactura.
		if((desgloseFacturaRec.getDesgloseIVA()!=null)||(desgloseFacturaRec.getInversionSujetoPasivo()!=null) ) {
			
			facturaRecibida.setDesgloseFactura(desgloseFacturaRec);
			
		}
		
		contraparte = objectFactoryInf.createPersonaFisicaJuridicaType();
		
		contraparte.setNombreRazon(ReadingArchivesSpain.getNombreRazonContraparte());
		
		if (!ReadingArchivesSpain.getNifRepresentanteContraparte().trim().equals("")) {
			contraparte.setNIFRepresentante(ReadingArchivesSpain.getNifRepresentanteContraparte());
		}
		
		
		// Same untrimmed NIF test and IDOtro alternative as on the issued path.
		if (!ReadingArchivesSpain.getNifContraparte().isEmpty()){
		
			contraparte.setNIF(ReadingArchivesSpain.getNifContraparte());
		
		}else{
			
			iDOtro = objectFactoryInf.createIDOtroType();
			
			if (ReadingArchivesSpain.getCodigoPais()!=null) {
				iDOtro.setCodigoPais(ReadingArchivesSpain.getCodigoPais());
			}
			
			iDOtro.setIDType(ReadingArchivesSpain.getIdType());
				
			iDOtro.setID(ReadingArchivesSpain.getId());
			
			contraparte.setIDOtro(iDOtro);
		}
		
		facturaRecibida.setContraparte(contraparte);
		
		// The accounting date, deductible quota and deferral flag are written for every received
		// invoice.
		facturaRecibida.setFechaRegContable(ReadingArchivesSpain.getFechaRegContable());
		
		facturaRecibida.setCuotaDeducible(ReadingArchivesSpain.getCuotaDeducible());
		
		facturaRecibida.setADeducirEnPeriodoPosterior(ReadingArchivesSpain.getADeducirEnPeriodoPosterior());
		
		// The deduction year is left out only for the exact text "0", with no trim. The deduction
		// period is left out only for exactly empty text.
		if (!ReadingArchivesSpain.getEjercicioDeduccion().equals("0")){
			facturaRecibida.setEjercicioDeduccion(ReadingArchivesSpain.getEjercicioDeduccion());
		}
		
		if (!ReadingArchivesSpain.getPeriodoDeduccion().equals("")){
			facturaRecibida.setPeriodoDeduccion(ReadingArchivesSpain.getPeriodoDeduccion());
		}
					
		lRfacturasRecibidasType.setFacturaRecibida(facturaRecibida);
		
		listRegistroLRFacturasRecibidas.add(lRfacturasRecibidasType);

	}
	
	
	/**
	 * Marshals the current root to a temporary file, validates it, and in finally settles the
	 * outcome on disk and in the database. On success the log is deleted, the XML is moved to the
	 * output directory and the rows named xmlName are marked 'I'. On failure the temporary XML is
	 * deleted, the log is moved there instead and the rows lose their file name. No exception
	 * escapes; only xmlError reports a failure.
	 */
	private static void writeXmlFile(String invoiceType) {			
		try {
		
			// Also opens the log, so scrivi is usable from here to the finally block.
			tempXml = preparaTemporaneo();
		    // The context is built from the register package. Both roots are wrapped by
		    // createDatiFattura overloads from that package, so one context serves both
		    // directions.
		    JAXBContext context = JAXBContext.newInstance(SuministroLRFacturasEmitidas.class.getPackage().getName());			    
			Marshaller marshaller = context.createMarshaller();		
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);	
			
			// This property name belongs to the JAXB reference implementation. Another provider
			// throws PropertyException, which is caught below and rejects the file.
			marshaller.setProperty("com.sun.xml.bind.namespacePrefixMapper",		
					new ImmediateSendingNamespacePrefixMapper());		    	
			if (invoiceType.equals("DTE")) {
				marshaller.marshal(objectFactoryLR.createDatiFattura(suministroLRFacturasEmitidas), tempXml.toFile());
				
			}else{
				marshaller.marshal(objectFactoryLR.createDatiFattura(suministroLRFacturasRecibidas), tempXml.toFile());
			}
		    // Validation reads the file as written. A schema failure throws ValidationException,
		    // so the success line below is not logged.
		    validaXML(tempXml.toFile());
		    scrivi.println("XML della fattura con ID "+xmlName+" creato in "+tempXml.toFile().getAbsolutePath());
			
		} catch (Exception e){
			// Any failure rejects the file. Validation failures are already detailed in the log
			// file, so only other exceptions get a stack trace.
			xmlError = true;
			if (!(e instanceof ValidationException)) {
				e.printStackTrace();
			}
			
		}finally{
			// Closing here makes the log complete before it is deleted or moved.
			scrivi.close();
			scrivi = null;
			try {
				// file is null when prepareLogFile could not open the log.
				if (file != null)
					file.close();
				file = null;
				System.gc();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			// Decided on the run-wide flag, not only on this call's own outcome.
			if (!xmlError) {
				// A valid file's log holds nothing needed, so it is deleted.
				File f = new File(tempLogPath);						
				f.delete();	
				try {
					// An older file with the same name is replaced. A failed move sets xmlError,
					// and the B rows are then not marked below.
					Files.move(tempXml.toAbsolutePath(), Paths.get(SettingsUtils.getInstance().getNoIxServiceDirectoryPathSpain() + File.separator + xmlName + ".xml"), StandardCopyOption.REPLACE_EXISTING);
				} catch (IOException e) {
					log.error("Errore nello spostamento xml nel percorso specificato: "+ e);
					xmlError = true;
				}
				
				if (!xmlError) {
					try {
						// Links the rows to the file. Positions 2 to 5 were bound to the period in
						// sqlString, so only the name is set here.
						psUpdateCgetb00f.setString(1, xmlName);
						psUpdateCgetb00f.executeUpdate();
					} catch (SQLException e) {
						log.error("Errore in aggiornamento come inviati dei record B: "+ e);
					}
				}
				
			} else {
				// tempXml is null when no temporary XML has been made in this JVM yet.
				if (tempXml != null) {
					File f = new File(tempXml.toString());
					f.delete();
				}
				try {
					// The log keeps the validation details. It is moved to the output directory
					// under the XML's name with .log, replacing an older file.
					Files.move(Paths.get(tempLogPath), Paths.get(SettingsUtils.getInstance().getNoIxServiceDirectoryPathSpain() + File.separator + xmlName + ".log"), StandardCopyOption.REPLACE_EXISTING);
				} catch (IOException e) {
					log.error("Errore nello spostamento del file log nel percorso specificato: "+ e);
				}				
				try {
					// Clears the name from the rows of this period so that the rejected file no
					// longer owns them.
					psRestoresCgetb00f.setString(1, xmlName);
					psRestoresCgetb00f.executeUpdate();
				} catch (SQLException e) {
					log.error("Errore in aggiornamento sbiancamento id dei record B: "+ e);
				}								
			}
		}
	}			
	
	/**
	 * Builds <user home>/Fiscality/workspace/<xmlName>, opens the log there with .log and creates
	 * an empty .xml beside it. Files.createFile does not create the workspace directory, so that
	 * directory must already exist. Any failure sets xmlError and is rethrown to writeXmlFile.
	 */
	private static Path preparaTemporaneo() throws Exception{
		try{
			StringBuffer ind = new StringBuffer();
			ind.append(System.getProperty("user.home")).append(File.separator).append("Fiscality")
			.append(File.separator).append("workspace") .append(File.separator); 
			ind.append(xmlName);
			// The log is opened before the XML so that the failures below can be written to
			// scrivi.
			prepareLogFile(ind.toString());
			ind.append(".xml");		
			try {
				// Files.delete throws when no leftover file exists, so on a first run this only
				// logs an error and carries on.
				Files.delete(Paths.get(ind.toString()));
			} catch (Exception e) {
				log.error("Errore cancellazione file in sovrascrittura" + e);
			}
			return Files.createFile(Paths.get(ind.toString()));
		}catch(Exception e){
			scrivi.println("Errore nella creazione del file xml temporaneo");
			xmlError = true;
			e.printStackTrace();
			throw e;			
		}		 
	}
	
	/**
	 * Opens a new log, truncating an existing one, and keeps it in file and scrivi until
	 * writeXmlFile closes it. On an IOException the file is rejected: xmlError is set and scrivi
	 * discards what is written to it.
	 */
	private static void prepareLogFile(String path)
	{
		try {
		tempLogPath = new StringBuilder().append(path).append(".log").toString();
		file = new FileOutputStream(tempLogPath);
		scrivi = new PrintStream(file);
		scrivi.println("Richiesta generazione XML");
		
		}catch (IOException e) {			
			e.printStackTrace();
			scrivi = new PrintStream(OutputStream.nullOutputStream());
			xmlError = true;
			}		
		}

	/**
	 * Validates the temporary file against the bundled XSD. A SAXException is logged with its
	 * message, passed to estraiErrore for context lines and rethrown as ValidationException. Any
	 * other exception is logged and also becomes ValidationException, so writeXmlFile skips its
	 * own stack trace for both.
	 */
	private static void validaXML(File xmlFile) throws ValidationException, Exception {
		URL schemaFile;
		try {
			// FileLocator.resolve turns the bundle URL into one SchemaFactory can open. A failure
			// here throws a plain Exception; writeXmlFile then sets xmlError.
			schemaFile = FileLocator.resolve(ReadResources.getDatiFatturaSpainXMLXSD());
		} catch (IOException e1) {
			e1.printStackTrace();
			throw new Exception("Errore nel reperimento dell'xsd all'interno del workspace: " + e1.getLocalizedMessage());
		}
		Source xmlSource = new StreamSource(xmlFile);        
     	SchemaFactory schemaFactory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
     	try {
         	Schema schema = schemaFactory.newSchema(schemaFile);             
         	Validator validator = schema.newValidator();
         	// A new handler is made for each call. estraiErrore reads erH's locator only after
         	// this method has set it.
         	erH = new ValidationErrorHandler();
         	validator.setErrorHandler(erH);                     
         	validator.validate(xmlSource);            
         	scrivi.println(xmlSource.getSystemId() + " \u00e8 formalmente valido");  
      } catch (SAXException se) {
        	scrivi.println(xmlSource.getSystemId() + " NON \ufffd valido");
        	scrivi.println("Motivo dell'errore di validazione: "+ se.getMessage() );            
        xmlError = true;
        // Runs before the exception is thrown, so the context lines are still written to the open
        // log.
        estraiErrore(xmlFile,se.getMessage());
        throw new ValidationException("Errore nella validazione dell'XML.\nVerificare i dati con l'aiuto del dettaglio.");
     }catch (Exception e){
           e.printStackTrace();
     	scrivi.println("Errore nell'utilizzo dell'xml temporaneo " + xmlSource.getSystemId() + " a causa di: "+ e.getLocalizedMessage());     	
     	xmlError = true;
     	throw new ValidationException("Errore nella validazione dell'XML.\nVerificare i dati con l'aiuto del dettaglio.");
	  }
	}
	

	/**
	 * Writes to the log the lines around the position the validator reported and, when helpMap has
	 * an entry for it, the enclosing parent tag with its help text. A failure here is logged and
	 * swallowed: it sets xmlError but never throws.
	 */
	private static void estraiErrore(File xmlFile, String eccezione) {
			List<String> errors = new ArrayList<String>();
			try {	
				int lineNumber = 0;		
				int delta = 7;
				String tagPadrePrecedente = "";
				String tagPadrePrecedente2 = "";
				String tagPadre = "";
				String tagPadreChiusura = "";
				String line;
				LineIterator it1 = null;		
				if (eccezione != null) {
					errors.add(eccezione);		
				}
						
				if(xmlFile != null){
					// erH must be the handler from the validation that failed; its locator gives
					// the line number.
					int expectedLineNumber = erH.getLocator().getLineNumber();
					if(expectedLineNumber < delta )
						delta = expectedLineNumber;
					try {
						it1 = IOUtils.lineIterator(new BufferedReader(new FileReader(xmlFile)));
					} catch (FileNotFoundException e) {
						scrivi.println("Errore nell'utilizzo dell'xml temporaneo " + xmlFile.getAbsolutePath() + " a causa di: "+ e.getLocalizedMessage());     	
						xmlError = true;
						e.printStackTrace();
						return;
					}
					lineNumber = 1;
				    while (it1.hasNext()) {
				       line = it1.next();
				       //tiene traccia del tag padre fino alla riga dell'errore
				       if (lineNumber <= expectedLineNumber){
				    	   // A line equal to a helpMap key opens a parent level, and two earlier
				    	   // levels are kept. The matching close, made by turning "<" into "</",
				    	   // drops back one level. Example: opening A, B and C, then closing C,
				    	   // leaves B as the parent. Tracking stops at the error line, so the
				    	   // parent is the one still open there.
				    	   if(helpMap.containsKey(line.trim())){
				    		   tagPadrePrecedente2 = tagPadrePrecedente;
				    		   tagPadrePrecedente = tagPadre;
					    	   tagPadre = line.trim();
					    	   tagPadreChiusura = tagPadre.replace("<","</");					    					    		   
					       }
				       if(tagPadreChiusura.equals(line.trim())) {
				    	   tagPadre = tagPadrePrecedente;
				    	   tagPadrePrecedente = tagPadrePrecedente2;
				       }
				       }
					   String stampa = "";
					   // Every line inside the window is written to the log, and the error line
					   // itself is marked with the arrow.
					   if ((lineNumber >= (expectedLineNumber - delta)) && (lineNumber <= (expectedLineNumber + delta))){
						   if (lineNumber == expectedLineNumber){
							   stampa = "--> ";
						   }				   
						   errors.add(stampa+line);
						   scrivi.println(stampa+line);
						   xmlError = true;
					   }				       
				       lineNumber++;
				    }		
				    it1.close();
					 	
				}		
				// Help is printed only when tracking found a parent that helpMap has a value for.
				if ((!tagPadre.equals(""))&&(helpMap.get(tagPadre)!=null)) {
					StringBuffer sb = new StringBuffer();
					sb.append("Il tag padre \ufffd ").append(tagPadre).append(": ").append(helpMap.get(tagPadre));
					errors.add(sb.toString());
					scrivi.println(sb.toString());
					xmlError = true;
				}
			} catch (Exception ex) {
				scrivi.println("Errore nell'estrazione del dettaglio del problema");
				xmlError = true;
				ex.printStackTrace();				
			}
		}
	/**
	 * Sets the status of the period's A record from its B rows, skipping rows whose MANUBB is X or
	 * Y. The checks run in order: any customs flag 'A' gives 'A'; otherwise any B status 'A' gives
	 * 'A'; otherwise the lowest B status is used. Returns false when a query or the update fails,
	 * and true otherwise.
	 */
	public static boolean aggiornaStatoRecordA(String year, String month , String type , BigDecimal prog){
		
		PreparedStatement ps = null;
		ResultSet rs = null;
		String stateA = "";
		int anomDoga = 0;
		int countAnomalia = 0;
		try{
			//Verifica la presenza di documenti doganali A, per eventuali anomalie (sia esterne che interne)
			String sql = new StringBuilder()
				.append("select count(DOGABB) as DOGABB from ")
				.append(SqlLibrary.getInstance().getFileLibraryName("CGETB00F"))
				.append(" where DOGABB = 'A' AND MANUBB NOT IN ('X', 'Y') AND ANNOBB = ? and MESEBB = ? ")
				.append(" and TPIVBB = ? ")
				.append(" AND PROGBB = ?").toString();
			ps = StatementFactory.newPreparedStatement(sql);
			bindPeriodo(ps, 1, year, month, type, prog);
			rs = ps.executeQuery();
			if(rs.next()) {
				anomDoga = rs.getInt("DOGABB");
				
				if (anomDoga > 0){
					stateA = "A";
				}
				
			}
				// Runs only when no customs anomaly was found; otherwise stateA is already 'A' and
				// the row checks are skipped.
				if(anomDoga == 0){
					//QUERY PER A INTERNE
					String sql2 = new StringBuilder()
							.append("select COUNT(STATBB) as STATBB from ")
							.append(SqlLibrary.getInstance().getFileLibraryName("CGETB00F"))
							.append(" where ANNOBB = ? and MESEBB = ? ")
							.append(" and TPIVBB = ? ")
							.append(" AND PROGBB = ?")
							.append(" AND MANUBB NOT IN ('X' , 'Y')")
							.append(" AND STATBB = 'A'").toString();
					// The previous statement is closed before ps is reused; the last statement is
					// closed in finally.
					StatementFactory.close(ps);
					ps = StatementFactory.newPreparedStatement(sql2);
					bindPeriodo(ps, 1, year, month, type, prog);
					rs = ps.executeQuery();
					if (rs.next()) {
						
						countAnomalia = rs.getInt("STATBB");	
						
						//Se la colonna statbb = 'A' (ed esiste almeno un record B in anomalia interna),
						if (countAnomalia > 0){
							//si aggiorna il record A con stato anomalia.
							stateA = "A";
						}
						//Altrimenti, si va ad eseguire la query dell'approccio basato sul menor
						else {
							
							// Reached only when no B row has status 'A', so the minimum decides
							// between the remaining statuses.
							String sql3 = new StringBuilder()
							.append("select min(STATBB) as STATBB from ")
							.append(SqlLibrary.getInstance().getFileLibraryName("CGETB00F"))
							.append(" where ANNOBB = ? and MESEBB = ? ")
							.append(" and TPIVBB = ? ")
							.append(" AND PROGBB = ?")
							.append(" AND MANUBB NOT IN ('X' , 'Y')").toString();
							StatementFactory.close(ps);
							ps = StatementFactory.newPreparedStatement(sql3);
							bindPeriodo(ps, 1, year, month, type, prog);
							rs = ps.executeQuery();
							if (rs.next()) {
								// MIN over the status picks the value lowest in the database's
								// collation. For example, rows holding 'I' and 'S' give 'I'. The
								// value is trimmed before being written back. With no row left MIN
								// is NULL and the status stays blank.
								if (rs.getString("STATBB") != null)
									stateA = rs.getString("STATBB").trim();
								
							}
							
							
						}
						
					}
			
			}
		} catch (SQLException e) {
			log.error("Errore in lettura file B: "+ e);
			return false;
		}finally{
			StatementFactory.close(ps);
		}
		
		try{			
		// The A record is updated even when stateA is still empty.
		ps = StatementFactory.newPreparedStatement(new StringBuilder()
				.append("update ")
				.append(SqlLibrary.getInstance().getFileLibraryName("CGETA00F"))
				.append(" set STATAA = ? ")
				.append(" where ANNOAA = ? and MESEAA = ? and TPIVAA = ? and PROGAA = ?").toString());		
		
		// Parameters are bound by hand because the status takes position 1 and the period follows
		// at positions 2 to 5.
		ps.setString(1, stateA);
		ps.setString(2, year);
		ps.setString(3, month);
		ps.setString(4, type);
		ps.setBigDecimal(5, prog);
				
		ps.execute();
		}catch (SQLException e) {
			log.error("Errore in aggiornamento stato record A: "+ e);
			return false;
		}finally{
			try {
				if (!ps.isClosed()) {
					ps.close();
				}
			} catch (SQLException e) {
				log.error("Errore in chiusura cursore statement - aggiornamento stato record A: "+ e);
			}
		}
		return true;
		
	}	
}
