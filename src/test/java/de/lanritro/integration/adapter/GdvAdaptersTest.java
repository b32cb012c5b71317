/*
 * Runs the ASCIIGDV reader and the GDVWriter through AdapterRunner, which executes each adapter on
 * a temporary input file and returns its status with its output read back as ISO-8859-1. The tests
 * check XPath values in the produced XML and byte-exact round trips from XML back to GDV. They
 * also cover Base64 blocks for 4900 records, descriptor lookup by version and Sparte, and error
 * text under status -1. The last test checks that a reused adapter instance carries nothing from
 * one call into the next.
 */
package de.lanritro.integration.adapter;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.lanritro.integration.util.x4documents.X4DocumentFactory;
import host.AdapterRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Hashtable;
import java.util.List;
import java.util.stream.Collectors;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Node;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * ASCIIGDV and GDVWriter as the server runs them, on example/descriptor.xml.
 */
class GdvAdaptersTest {

	/**
	 * A relative path, so it resolves against the working directory, which must be the project
	 * directory.
	 */
	private static final String DESCRIPTOR = "example/descriptor.xml";

	private static final Path SAMPLE = Path.of("example/sample.gdv");

	@TempDir
	Path dir;

	/** Runs the adapter on the input and returns its status and its output. */
	private String[] run(String adapter, String descriptor, byte[] input) throws Exception {
		// Each call overwrites the same two files in the per-test directory, so one test may call
		// run several times in a row.
		Path in = Files.write(dir.resolve("in"), input);
		Path out = dir.resolve("out");
		String status = AdapterRunner.run(adapter, descriptor, in.toString(), out.toString());
		// ISO-8859-1 maps each byte to one char, so the string turns back into exactly the same
		// bytes.
		return new String[] { status, new String(Files.readAllBytes(out), StandardCharsets.ISO_8859_1) };
	}

	private static String record(String start) {
		// Left-justifies and pads with spaces to one 256-character record; record("9999
		// 0000000007") is those 17 characters followed by 239 spaces.
		return String.format("%-256s", start);
	}

	@Test
	void asciiGdvTurnsTheSampleIntoXml() throws Exception {
		byte[] sample = Files.readAllBytes(SAMPLE);
		String[] result = run("ASCIIGDV", DESCRIPTOR, sample);
		assertEquals("1", result[0]);
		Document xml = DocumentHelper.parseText(result[1]);
		assertEquals("Muster Versicherung AG", xml.valueOf("/Data/Satz0001/Absender"));
		assertEquals("Erika", xml.valueOf("/Data/Satz0100/Teilsatz1/Vorname"));
		assertEquals("Hamburg", xml.valueOf("/Data/Satz0100/Teilsatz2/Ort"));
		assertEquals("0000000002", xml.valueOf("/Data/Satz9999/Anzahl_Saetze"));

		// A 16-byte iXcon header is kept apart from the records.
		result = run("ASCIIGDV", DESCRIPTOR, ("IXCON-Kopf-4711 " + new String(sample)).getBytes());
		xml = DocumentHelper.parseText(result[1]);
		// The header is 16 characters; the iXcon element holds it without its first five, "IXCON",
		// with the trailing space kept.
		assertEquals("-Kopf-4711 ", xml.valueOf("/Data/iXcon"));
		assertEquals("Hamburg", xml.valueOf("/Data/Satz0100/Teilsatz2/Ort"));
	}

	@Test
	void gdvWriterWritesTheXmlBackPaddedAsTheDescriptorSays() throws Exception {
		// GDV data is ISO-8859-1, one byte a character; the XML is UTF-8.
		byte[] sample = Files.readString(SAMPLE, StandardCharsets.ISO_8859_1).replace("Hamburg", "M\u00fcnchen")
				.getBytes(StandardCharsets.ISO_8859_1);
		String xml = run("ASCIIGDV", DESCRIPTOR, sample)[1];
		// The output is read as ISO-8859-1, so the UTF-8 ü appears as two characters; the expected
		// text is re-encoded the same way to match.
		assertTrue(xml.contains(new String("<Ort>M\u00fcnchen<".getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1)), xml);
		// getBytes with ISO-8859-1 restores exactly the UTF-8 bytes the reader wrote.
		String[] result = run("GDVWriter", DESCRIPTOR, xml.getBytes(StandardCharsets.ISO_8859_1));
		assertEquals("1", result[0]);
		// Byte equality shows that every column is written back at its original width.
		assertArrayEquals(sample, result[1].getBytes(StandardCharsets.ISO_8859_1));

		// Integer columns get leading zeros, missing columns their default of spaces.
		result = run("GDVWriter", DESCRIPTOR, "<Data><Satz9999><Satzart>9999</Satzart><Anzahl_Saetze>7</Anzahl_Saetze></Satz9999></Data>".getBytes());
		// Anzahl_Saetze 7 becomes the ten digits 0000000007, and the three characters between
		// Satzart and it stay spaces.
		assertEquals(record("9999   0000000007"), result[1]);
	}

	@Test
	void binaryBlocksOf4900RecordsGoThroughBase64AndBack() throws Exception {
		String first = "Hello, binary world!!";
		// The first 4900 record carries 0000000001 and 0000000021, the length of "Hello, binary
		// world!!". The second carries 0000000022 and 0000000006 for "second", so positions count
		// from 1 within the block that follows both records.
		String gdv = Files.readString(SAMPLE, StandardCharsets.ISO_8859_1).substring(0, 256)
				+ record("490012345" + "0000000001" + "0000000021") + record("490012345" + "0000000022" + "0000000006")
				+ first + "second" + record("9999   0000000002");
		String[] result = run("ASCIIGDV", DESCRIPTOR, gdv.getBytes(StandardCharsets.ISO_8859_1));
		Document xml = DocumentHelper.parseText(result[1]);
		// The MIME decoder tolerates line breaks in the element text, which the basic decoder
		// rejects.
		List<String> binaries = xml.selectNodes("/Data/Satz4900/Binary_Data").stream().map(Node::getText)
				.map(s -> new String(Base64.getMimeDecoder().decode(s), StandardCharsets.ISO_8859_1)).collect(Collectors.toList());
		assertEquals(List.of(first, "second"), binaries);
		assertEquals("0000000002", xml.valueOf("/Data/Satz9999/Anzahl_Saetze"), "the 9999 record after the binary block");

		// GDVWriter works Offset and Laenge out again from the binary data.
		String withoutPositions = result[1].replaceAll("<(Offset|Laenge)>\\d+<", "<$1>9<");
		// All text here is ASCII, so UTF-8 gives the same bytes as ISO-8859-1.
		result = run("GDVWriter", DESCRIPTOR, withoutPositions.getBytes(StandardCharsets.UTF_8));
		assertEquals(gdv, result[1]);
	}

	@Test
	void asciiGdvLooksUpTheDescriptorByVersionSparteAndSatzart() throws Exception {
		// 0210 with Sparte 080 (mapped to SV) takes the version set for 0210 over the default;
		// then the fallbacks Satzart_Sparte, Satzart_Version and Satzart alone; 0300 has no
		// descriptor and is skipped.
		String gdv = record(String.format("%-95s001003", "0001")) + record("021012345 080") + record("021012345 040")
				+ record("022012345 040") + record("023012345 040") + record("030012345 040") + record("9999   0000000005");
		String[] result = run("ASCIIGDV", "src/test/resources/versions-descriptor.xml", gdv.getBytes(StandardCharsets.ISO_8859_1));
		List<String> names = DocumentHelper.parseText(result[1]).getRootElement().elements().stream()
				.map(Node::getName).collect(Collectors.toList());
		// Six names for seven records, since 0300 is dropped; each name is the descriptor element
		// its record matched.
		assertEquals(List.of("Vorsatz", "Satzart_Sparte_Version", "Satzart_Sparte", "Satzart_Version", "Satzart", "Nachsatz"), names);
	}

	@Test
	void errorsGiveStatusMinusOneAndTheExceptionText() throws Exception {
		String[] result = run("ASCIIGDV", "example/missing.xml", Files.readAllBytes(SAMPLE));
		assertEquals("-1", result[0]);
		// On failure the output is the exception's toString instead of XML.
		assertTrue(result[1].startsWith("java.io.FileNotFoundException"), result[1]);

		result = run("GDVWriter", DESCRIPTOR, "<Data><Satz0001><Unbekannt>1</Unbekannt></Satz0001></Data>".getBytes());
		assertEquals("-1", result[0]);
		// An element the descriptor does not allow inside Satz0001 stops the writer with a
		// SAXException naming it.
		assertEquals("org.xml.sax.SAXException: Unallowed element [Unbekannt].", result[1]);
	}

	/** Executes the adapter as the server does and returns its output. */
	private static String execute(Adapter adapter, String descriptor, byte[] input) {
		// Uses the same two keys AdapterRunner puts, but skips the licence check, Activate and
		// Passivate, and returns only the output.
		Hashtable params = new Hashtable();
		params.put("DescFile", descriptor);
		params.put("input", X4DocumentFactory.createX4Document(input, null, null));
		return new String(adapter.execute(params).getAsByteArray(), StandardCharsets.ISO_8859_1);
	}

	@Test
	void anAdapterCalledAgainStartsAfresh() throws Exception {
		// The server keeps an adapter instance: a failed or earlier call leaves no trace in the next.
		byte[] sample = Files.readAllBytes(SAMPLE);
		String xml = run("ASCIIGDV", DESCRIPTOR, sample)[1];
		ASCIIGDV reader = new ASCIIGDV();
		GDVWriter writer = new GDVWriter();
		// Each instance first fails on a missing descriptor, so the loop also checks that a
		// failure leaves no trace.
		execute(reader, "example/missing.xml", sample);
		execute(writer, "example/missing.xml", sample);
		// Two rounds on the same instances show that a successful call leaves nothing behind
		// either.
		for (int call = 0; call < 2; call++) {
			assertEquals(xml, execute(reader, DESCRIPTOR, sample));
			assertEquals(1, reader.getStatus());
			assertEquals(new String(sample, StandardCharsets.ISO_8859_1), execute(writer, DESCRIPTOR, xml.getBytes(StandardCharsets.UTF_8)));
			assertEquals(1, writer.getStatus());
		}
		// Version 003 for Satzart 0210 holds for its own file only.
		String versions = "src/test/resources/versions-descriptor.xml";
		// "0001" is padded to 95 characters so the digits that follow start at position 95; this
		// call's output is discarded.
		execute(reader, versions, (record(String.format("%-95s001003", "0001")) + record("9999   0000000000")).getBytes());
		String next = execute(reader, versions, (record(String.format("%-95s001", "0001")) + record("021012345 080") + record("9999   0000000001")).getBytes());
		// The second file lacks the trailing "003", so its 0210 record with Sparte 080 must fall
		// back to the default element.
		assertTrue(next.contains("<Default_Version/>"), next);
	}

}
