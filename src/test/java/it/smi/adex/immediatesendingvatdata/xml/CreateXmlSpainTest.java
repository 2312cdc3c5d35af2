/*
 * Runs CreateXmlSpain.createXml on one fixed period against a database set up once per class, then
 * checks the output folder and the rows. The @BeforeAll step has to write settings.properties
 * before anything calls SettingsUtils.getInstance, because that singleton reads the file only on
 * its first call in the JVM. Before each test, the output folder is emptied and CGETB00F is
 * reloaded from the example script, so each test starts from the same rows. XML is read
 * namespace-aware and searched with a wildcard namespace. Results are checked through the STATBB,
 * NMFLBB and STATAA columns.
 */
package it.smi.adex.immediatesendingvatdata.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.smi.adex.immediatesendingvatdata.ImmediateSendingVatDataSpain;
import it.smi.palmax.sqlutility.jdbc.StatementFactory;

import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Runs the export on the example period in an in-memory H2 database, with user.home in a
 * temporary folder that holds the settings, the workspace and the output folder.
 */
class CreateXmlSpainTest {

	@TempDir
	static Path home;
	/**
	 * This is the output folder named in the settings; some tests delete it to see how the export
	 * behaves without it.
	 */
	static File out;

	@BeforeAll
	static void settings() throws Exception {
		// ImmediateSendingVatDataSpain and SettingsUtils build their paths from user.home, so it
		// must point here before either of them runs.
		System.setProperty("user.home", home.toString());
		out = home.resolve("out").toFile();
		Files.createDirectories(home.resolve("Fiscality/workspace"));
		// Backslashes become slashes because Properties.load treats a backslash as an escape, and
		// a Windows path would otherwise lose its separators.
		Files.writeString(home.resolve("Fiscality/settings.properties"),
				"noIxServiceDirectoryPathSpain=" + out.getAbsolutePath().replace("\\", "/") + "\n"
				+ "jdbcUrl=jdbc:h2:mem:sii;DB_CLOSE_DELAY=-1\njdbcUser=sa\nlibrary=CGELIB\n");
		// This first statement opens the shared connection from the jdbcUrl just written.
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive between statements.
		sql("RUNSCRIPT FROM 'classpath:/db/cget-schema.sql'");
	}

	@BeforeEach
	void examplePeriod() throws Exception {
		// The folder is recreated because some tests delete it, and listFiles on a missing folder
		// returns null.
		out.mkdirs();
		for (File f : out.listFiles()) {
			f.delete();
		}
		sql("DELETE FROM CGELIB.CGETB00F");
		sql("RUNSCRIPT FROM 'example/periodo-esempio.sql'");
	}

	/**
	 * Each statement runs on the shared autocommit connection, so createXml sees the change at
	 * once.
	 */
	static void sql(String sql) throws Exception {
		PreparedStatement ps = StatementFactory.newPreparedStatement(sql);
		ps.execute();
		StatementFactory.close(ps);
	}

	/**
	 * Returns the first column of the first row as text, so COUNT(*) is compared as a string such
	 * as "2". The query must return a row.
	 */
	static String value(String sql) throws Exception {
		PreparedStatement ps = StatementFactory.newPreparedStatement(sql);
		ResultSet rs = ps.executeQuery();
		rs.next();
		String v = rs.getString(1);
		StatementFactory.close(ps);
		return v;
	}

	/**
	 * Returns true when createXml reports errors. xmlError is passed through to make the export
	 * treat its files as failed.
	 */
	static boolean run(boolean xmlError) {
		return CreateXmlSpain.createXml("2026", "01", "A0", BigDecimal.ONE, xmlError, "");
	}

	static List<File> files(String suffix) {
		List<File> list = new ArrayList<File>();
		for (File f : out.listFiles()) {
			if (f.getName().endsWith(suffix)) {
				list.add(f);
			}
		}
		// A null comparator sorts the files by natural path order, so get(0) is always the
		// lexically first name.
		list.sort(null);
		return list;
	}

	static Document xml(File f) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		return dbf.newDocumentBuilder().parse(f);
	}

	/**
	 * The "*" namespace matches both the sii and siiLR prefixes.
	 */
	static int count(Document doc, String element) {
		return doc.getElementsByTagNameNS("*", element).getLength();
	}

	/**
	 * Reads only the first match, and fails if the element is absent.
	 */
	static String text(Document doc, String element) {
		return doc.getElementsByTagNameNS("*", element).item(0).getTextContent();
	}

	/**
	 * Strips .xml to get the value that the export stores in NMFLBB.
	 */
	static String name(File f) {
		return f.getName().replace(".xml", "");
	}

	@Test
	void issuedInvoicesGiveOneEmiFileAndMarkTheirRows() throws Exception {
		assertFalse(run(false));

		List<File> emi = files("_EMI.xml");
		assertEquals(1, emi.size());
		// The expected name is the issuer NIF, 17 digits, and _EMI.
		assertTrue(emi.get(0).getName().matches("ESB12345678_\\d{17}_EMI\\.xml"));
		Document doc = xml(emi.get(0));
		assertEquals(2, count(doc, "RegistroLRFacturasEmitidas"));
		assertEquals(2, count(doc, "IDFacturaAgrupada"));
		assertEquals("A-2025-099", ((Element) doc.getElementsByTagNameNS("*", "IDFacturaRectificada").item(0))
				.getElementsByTagNameNS("*", "NumSerieFacturaEmisor").item(0).getTextContent());
		assertEquals("1234567AB1234C0001XY", text(doc, "ReferenciaCatastral"));
		assertEquals(1, count(doc, "DesgloseFactura"));
		assertEquals(1, count(doc, "DesgloseTipoOperacion"));
		assertEquals("FR", text(doc, "CodigoPais"));
		assertEquals("15-01-2026", text(doc, "FechaExpedicionFacturaEmisor"));
		// Both issued rows must carry status 'I' and this file's name.
		assertEquals("2", value("SELECT COUNT(*) FROM CGELIB.CGETB00F WHERE EMRCBB = 'DTE' AND STATBB = 'I' AND NMFLBB = '" + name(emi.get(0)) + "'"));
	}

	@Test
	void receivedInvoicesGiveOneRecFileWithBothIvaParts() throws Exception {
		assertFalse(run(false));

		List<File> rec = files("_REC.xml");
		assertEquals(1, rec.size());
		Document doc = xml(rec.get(0));
		assertEquals(1, count(doc, "RegistroLRFacturasRecibidas"));
		// One received invoice yields both a reverse-charge line with base 1000.00 and an ordinary
		// IVA line with base 200.00.
		assertEquals("1000.00", ((Element) doc.getElementsByTagNameNS("*", "InversionSujetoPasivo").item(0))
				.getElementsByTagNameNS("*", "BaseImponible").item(0).getTextContent());
		assertEquals("200.00", ((Element) doc.getElementsByTagNameNS("*", "DesgloseIVA").item(0))
				.getElementsByTagNameNS("*", "BaseImponible").item(0).getTextContent());
		assertEquals("31-01-2026", text(doc, "FechaRegContable"));
		assertEquals("252.00", text(doc, "CuotaDeducible"));
		assertEquals(name(rec.get(0)), value("SELECT NMFLBB FROM CGELIB.CGETB00F WHERE EMRCBB = 'DTR' AND STATBB = 'I'"));
	}

	@Test
	void fileFailingValidationLeavesOnlyItsLogAndBlanksItsRows() throws Exception {
		// TipoFactura is required: a blank code leaves it out
		sql("UPDATE CGELIB.CGETB00F SET TPFTBB = '' WHERE NONPBB = 2");

		// A true result means at least one file failed.
		assertTrue(run(false));

		assertTrue(files(".xml").isEmpty());
		List<File> log = files("_EMI.log");
		assertEquals(1, log.size());
		String text = Files.readString(log.get(0).toPath(), StandardCharsets.ISO_8859_1);
		assertTrue(text.contains("Motivo dell'errore di validazione"));
		assertTrue(text.contains("--> "));
		// After the failure, no issued row keeps a file name or status 'I'.
		assertEquals("0", value("SELECT COUNT(*) FROM CGELIB.CGETB00F WHERE EMRCBB = 'DTE' AND (NMFLBB <> '' OR STATBB = 'I')"));
	}

	@Test
	void xmlErrorFromTheCallerDiscardsEveryFile() throws Exception {
		assertTrue(run(true));

		assertTrue(files(".xml").isEmpty());
		// With xmlError set, both the EMI and REC files are replaced by their logs.
		assertEquals(2, files(".log").size());
		assertEquals("0", value("SELECT COUNT(*) FROM CGELIB.CGETB00F WHERE NMFLBB <> '' OR STATBB = 'I'"));
	}

	@Test
	void statusOfRecordAFollowsCustomsThenInternalAnomalyThenLowestStatus() throws Exception {
		BigDecimal one = BigDecimal.ONE;
		String stataa = "SELECT STATAA FROM CGELIB.CGETA00F WHERE ANNOAA = 2026";
		// invoice 2 is in internal anomaly and is not sent; 1 and 3 are sent and get 'I'
		sql("UPDATE CGELIB.CGETB00F SET STATBB = 'A' WHERE NONPBB = 2");
		assertFalse(run(false));
		assertEquals("A", value(stataa));

		// rows with MANUBB 'X' or 'Y' do not count
		sql("UPDATE CGELIB.CGETB00F SET MANUBB = 'X' WHERE NONPBB = 2");
		// This calls the status update alone, without generating XML again.
		assertTrue(CreateXmlSpain.aggiornaStatoRecordA("2026", "01", "A0", one));
		assertEquals("I", value(stataa));

		// Worked example: invoice 1 becomes 'T' and invoice 3 becomes 'S', and record A then takes
		// 'S'.
		sql("UPDATE CGELIB.CGETB00F SET STATBB = CASE NONPBB WHEN 1 THEN 'T' ELSE 'S' END WHERE NONPBB <> 2");
		CreateXmlSpain.aggiornaStatoRecordA("2026", "01", "A0", one);
		assertEquals("S", value(stataa));

		// a customs anomaly wins over any status
		sql("UPDATE CGELIB.CGETB00F SET DOGABB = 'A' WHERE NONPBB = 3");
		CreateXmlSpain.aggiornaStatoRecordA("2026", "01", "A0", one);
		assertEquals("A", value(stataa));

		// with every row manual there is no lowest status, and the status is blanked
		sql("UPDATE CGELIB.CGETB00F SET MANUBB = 'Y'");
		assertTrue(CreateXmlSpain.aggiornaStatoRecordA("2026", "01", "A0", one));
		assertEquals("", value(stataa).trim());
	}

	@Test
	void fileThatCannotReachTheOutputFolderIsNotMarkedAsSent() throws Exception {
		// The folder is removed after @BeforeEach has recreated it, so the export has nowhere to
		// publish.
		Files.delete(out.toPath());

		assertTrue(run(false));

		assertEquals("0", value("SELECT COUNT(*) FROM CGELIB.CGETB00F WHERE STATBB = 'I'"));
	}

	@Test
	void missingWorkspaceDiscardsTheFilesWithoutStoppingTheRun() throws Exception {
		Path workspace = home.resolve("Fiscality/workspace");
		Path away = home.resolve("Fiscality/away");
		// The finally block puts the workspace back, because @BeforeAll creates it only once for
		// all tests.
		Files.move(workspace, away);
		try {
			assertTrue(run(false));
		} finally {
			Files.move(away, workspace);
		}

		assertTrue(files(".xml").isEmpty());
		assertEquals("0", value("SELECT COUNT(*) FROM CGELIB.CGETB00F WHERE NMFLBB <> '' OR STATBB = 'I'"));
	}

	@Test
	void commandLineStartWritesBothFilesAndTheStatusOfRecordA() throws Exception {
		// Deleting the output folder checks that main recreates it with mkdirs.
		Files.delete(out.toPath());

		// This run must have no errors, because on errors main calls System.exit(1), which would
		// end the test JVM.
		ImmediateSendingVatDataSpain.main(new String[] { "2026", "01", "A0", "1" });

		assertEquals(1, files("_EMI.xml").size());
		assertEquals(1, files("_REC.xml").size());
		assertEquals("I", value("SELECT STATAA FROM CGELIB.CGETA00F WHERE ANNOAA = 2026"));
	}

	@Test
	void issuedInvoiceKeepsAllElevenProperties() throws Exception {
		// Invoice 1 gets SI01BB = 1, and slots 02 to 11 get SI = 2 and CA = 'REFnn'. For example,
		// i = 2 appends ", SI02BB = 2, CA02BB = 'REF02'".
		StringBuilder set = new StringBuilder("UPDATE CGELIB.CGETB00F SET SI01BB = 1");
		for (int i = 2; i <= 11; i++) {
			String slot = String.format("%02d", i);
			set.append(", SI").append(slot).append("BB = 2, CA").append(slot).append("BB = 'REF").append(slot).append("'");
		}
		sql(set.append(" WHERE NONPBB = 1").toString());

		assertFalse(run(false));

		Document doc = xml(files("_EMI.xml").get(0));
		assertEquals(11, count(doc, "DetalleInmueble"));
		// item(10) is the eleventh reference, from slot 11.
		assertEquals("REF11", doc.getElementsByTagNameNS("*", "ReferenciaCatastral").item(10).getTextContent());
	}

	@Test
	void reverseChargeLineCarriesItsOwnSurcharge() throws Exception {
		// the issued pass reads other surcharge values just before
		sql("UPDATE CGELIB.CGETB00F SET AR01BB = 4.00, IR01BB = 1.00 WHERE NONPBB = 2");
		sql("UPDATE CGELIB.CGETB00F SET RJ01BB = 5.20, EJ01BB = 52.00 WHERE NONPBB = 3");

		assertFalse(run(false));

		Element line = (Element) xml(files("_REC.xml").get(0))
				.getElementsByTagNameNS("*", "InversionSujetoPasivo").item(0);
		assertEquals("5.20", line.getElementsByTagNameNS("*", "TipoRecargoEquivalencia").item(0).getTextContent());
		assertEquals("52.00", line.getElementsByTagNameNS("*", "CuotaRecargoEquivalencia").item(0).getTextContent());
	}

	@Test
	void invoiceWithoutOperationDateLeavesFechaOperacionOut() throws Exception {
		// Invoice 2 keeps its date, so the EMI file still has one FechaOperacion and the REC file
		// has none.
		sql("UPDATE CGELIB.CGETB00F SET DTOPBB = 0 WHERE NONPBB IN (1, 3)");

		assertFalse(run(false));

		assertEquals(1, count(xml(files("_EMI.xml").get(0)), "FechaOperacion"));
		assertEquals(0, count(xml(files("_REC.xml").get(0)), "FechaOperacion"));
	}

	/** Adds issued invoices to the two of the example period. */
	static void issuedInvoices(int total) throws Exception {
		// SYSTEM_RANGE adds total - 2 rows, which with the two example rows gives total issued
		// invoices. X is used as the number and in the series, for example 'S-1'.
		sql("INSERT INTO CGELIB.CGETB00F (ANNOBB, MESEBB, TPIVBB, PROGBB, EMRCBB, TPGIBB, AAPRBB, NONPBB, NIEMBB, SERIBB,"
				+ " DTFTBB, DTOPBB, TPFTBB, DSUPBB, DENCBB, NICOBB, DESGBB) SELECT 2026, '01', 'A0', 1, 'DTE', 'V02', '2026', X,"
				+ " 'B12345678', 'S-' || X, 20260115, 20260115, 'F1', 'Venta', 'CLIENTE', 'A87654321', 'DF' FROM SYSTEM_RANGE(1, " + (total - 2) + ")");
	}

	@Test
	void tenThousandAndOneInvoicesGiveTwoFilesWithEveryRowInItsFile() throws Exception {
		// 10001 invoices split as 10000 and 1, so the test pins the per-file limit at 10000.
		issuedInvoices(10001);

		assertFalse(run(false));

		List<File> emi = files("_EMI.xml");
		assertEquals(2, emi.size());
		assertEquals(10000, count(xml(emi.get(0)), "RegistroLRFacturasEmitidas"));
		assertEquals(1, count(xml(emi.get(1)), "RegistroLRFacturasEmitidas"));
		String last = "SELECT COUNT(*) FROM CGELIB.CGETB00F WHERE EMRCBB = 'DTE' AND STATBB = 'I' AND NMFLBB = '";
		assertEquals("10000", value(last + name(emi.get(0)) + "'"));
		assertEquals("1", value(last + name(emi.get(1)) + "'"));
		assertEquals(1, files("_REC.xml").size());
	}

	@Test
	void tenThousandInvoicesGiveOneFileAndTheRunGoesOn() throws Exception {
		// Exactly 10000 invoices still fit in one file, and the received pass then runs as usual.
		issuedInvoices(10000);

		assertFalse(run(false));

		List<File> emi = files("_EMI.xml");
		assertEquals(1, emi.size());
		assertEquals("10000", value("SELECT COUNT(*) FROM CGELIB.CGETB00F WHERE STATBB = 'I' AND NMFLBB = '" + name(emi.get(0)) + "'"));
		assertEquals(1, files("_REC.xml").size());
	}
}
