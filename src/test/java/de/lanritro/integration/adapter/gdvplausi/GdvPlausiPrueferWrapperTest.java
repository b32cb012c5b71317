package de.lanritro.integration.adapter.gdvplausi;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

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

	private final Path out = Path.of("target", "plausi-out");

	private String run(String ini, byte[] message) throws Exception {
		Path in = Files.write(dir.resolve("message.gdv"), message);
		return AdapterRunner.run("gdvPlausiPrueferWrapper", ini, in.toString(), out.toString());
	}

	@Test
	void goodMessageComesBackAndAWrongRecordGivesAnErrorLine() throws Exception {
		byte[] sample = Files.readAllBytes(Path.of("example/sample.gdv"));
		assertEquals("OK", run("example/plausi.ini", sample));
		assertArrayEquals(sample, Files.readAllBytes(out));

		System.arraycopy("0200".getBytes(), 0, sample, 256, 4);
		assertEquals("TIMEOUT_EXCEEDED", run("example/plausi.ini", sample));
		assertEquals("Satz 2: Satzart >0200< ist nicht definiert\r\n", Files.readString(out));
	}

	@Test
	void missingIniFileOrRecordDefinitionGivesTheErrorStatus() throws Exception {
		byte[] sample = Files.readAllBytes(Path.of("example/sample.gdv"));
		assertEquals("ERROR", run(dir.resolve("missing.ini").toString(), sample));
		assertEquals("java.lang.Exception: Ini File not found!", Files.readString(out));

		Path ini = Files.writeString(dir.resolve("plausi.ini"), Files.readString(Path.of("example/plausi.ini"))
				.replaceAll("DATENSAETZE=.*", "DATENSAETZE="), StandardCharsets.ISO_8859_1);
		assertEquals("ERROR", run(ini.toString(), sample));
		assertEquals("java.lang.Exception: keine Datenstazdefinition", Files.readString(out));
	}

}
