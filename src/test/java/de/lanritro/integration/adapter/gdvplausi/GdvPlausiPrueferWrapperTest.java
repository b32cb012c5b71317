/*
 * Runs gdvPlausiPrueferWrapper through AdapterRunner with an ini file and a message, and compares
 * status and output together. A good message comes back unchanged under OK, and a wrong record
 * yields one error line. A missing ini file or an empty record definition yields ERROR with the
 * exception text.
 */
package de.lanritro.integration.adapter.gdvplausi;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import host.AdapterRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * gdvPlausiPrueferWrapper as the server runs it, with example/plausi.ini.
 */
class GdvPlausiPrueferWrapperTest {

	@TempDir
	Path dir;

	/** Runs the check and returns its status and its output. */
	private String[] run(String ini, byte[] message) throws Exception {
		// Repeated calls in one test overwrite the same files in the per-test directory.
		Path in = Files.write(dir.resolve("message.gdv"), message);
		Path out = dir.resolve("out");
		String status = AdapterRunner.run("gdvPlausiPrueferWrapper", ini, in.toString(), out.toString());
		return new String[] { status, new String(Files.readAllBytes(out), StandardCharsets.ISO_8859_1) };
	}

	@Test
	void goodMessageComesBackAndAWrongRecordGivesAnErrorLine() throws Exception {
		byte[] sample = Files.readAllBytes(Path.of("example/sample.gdv"));
		assertArrayEquals(new String[] { "OK", new String(sample, StandardCharsets.ISO_8859_1) }, run("example/plausi.ini", sample));

		// Overwrites the first four bytes of the second record, which starts at byte 256, with
		// Satzart 0200, which the record definitions do not list.
		System.arraycopy("0200".getBytes(), 0, sample, 256, 4);
		// Only the error line comes back, ending in CR LF, under status TIMEOUT_EXCEEDED.
		assertArrayEquals(new String[] { "TIMEOUT_EXCEEDED", "Satz 2: Satzart >0200< ist nicht definiert\r\n" },
				run("example/plausi.ini", sample));
	}

	@Test
	void missingIniFileOrRecordDefinitionGivesTheErrorStatus() throws Exception {
		byte[] sample = Files.readAllBytes(Path.of("example/sample.gdv"));
		assertArrayEquals(new String[] { "ERROR", "java.lang.Exception: Ini File not found!" },
				run(dir.resolve("missing.ini").toString(), sample));

		Path ini = Files.writeString(dir.resolve("plausi.ini"),
				Files.readString(Path.of("example/plausi.ini")).replaceAll("DATENSAETZE=.*", "DATENSAETZE="));
		assertArrayEquals(new String[] { "ERROR", "java.lang.Exception: keine Datenstazdefinition" }, run(ini.toString(), sample));
	}

}
