// Stand-in for the third-party plausibility library, which no registry serves: a plain record check, not its rule engine (see README.md).
package sn.hilfsklassen;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An .ini file of [SECTION] lines and KEY=VALUE lines.
 */
public class IniFile {

	private final Map<String, Map<String, String>> sections = new LinkedHashMap<>();

	/**
	 * The stand-in reads the file once and does not use the flag.
	 */
	public IniFile(String path, boolean flag) throws IOException {
		Map<String, String> section = null;
		for (String line : Files.readAllLines(Paths.get(path), StandardCharsets.ISO_8859_1)) {
			line = line.trim();
			int eq = line.indexOf('=');
			if (line.startsWith("[") && line.endsWith("]")) {
				section = sections.computeIfAbsent(line.substring(1, line.length() - 1).trim(), s -> new LinkedHashMap<>());
			} else if (section != null && eq > 0) {
				section.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
			}
		}
	}

	/**
	 * The keys of the section in file order; an empty array when there are none.
	 */
	public String[] getVariables(String section) {
		return sections.getOrDefault(section, Map.of()).keySet().toArray(new String[0]);
	}

	/**
	 * The trimmed value, or "" when the section or key is absent.
	 */
	public String getValue(String section, String key) {
		return sections.getOrDefault(section, Map.of()).getOrDefault(key, "");
	}

}
