// Does the integration server's part and no more: creates an adapter, applies its licence
// annotation, hands it its input and writes its result (see README.md).
package host;

import de.lanritro.integration.adapter.ASCIIGDV;
import de.lanritro.integration.adapter.Adapter;
import de.lanritro.integration.adapter.GDVWriter;
import de.lanritro.integration.adapter.core.Status;
import de.lanritro.integration.adapter.gdvplausi.gdvPlausiPrueferWrapper;
import de.lanritro.integration.server.license.RequiresLicense;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Hashtable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AdapterRunner {

	private static final Logger LOGGER = LoggerFactory.getLogger(AdapterRunner.class);

	static {
		// A JVM takes one URL handler factory, so the xstore: scheme is registered once, here.
		URL.setURLStreamHandlerFactory(protocol -> "xstore".equals(protocol) ? new XStoreURLStreamHandler() : null);
	}

	public static void main(String[] args) throws Exception {
		System.out.println("Status: " + run(args));
	}

	/**
	 * Runs the adapter args[0] with its descriptor or ini file args[1] on the input file args[2],
	 * writes the result to the output file args[3] and returns the adapter's status.
	 */
	public static String run(String... args) throws Exception {
		if (args.length != 4) {
			throw new IllegalArgumentException("usage: ASCIIGDV|GDVWriter <descriptor> <input file> <output file>"
					+ " | gdvPlausiPrueferWrapper <ini file> <input file> <output file>");
		}
		X4Document input = X4DocumentFactory.createX4Document(Files.readAllBytes(Paths.get(args[2])), null, null);
		switch (args[0]) {
		case "ASCIIGDV":
			return runClassic(new ASCIIGDV(), args[1], input, args[3]);
		case "GDVWriter":
			return runClassic(new GDVWriter(), args[1], input, args[3]);
		case "gdvPlausiPrueferWrapper":
			gdvPlausiPrueferWrapper adapter = new gdvPlausiPrueferWrapper();
			checkLicense(adapter);
			adapter.init(new Status(), 1);
			((gdvPlausiPrueferWrapper.Configuration) adapter.getConfigurationBean()).setIniFile(args[1]);
			write(adapter.doExecute(input), args[3]);
			String status = adapter.getStatus().toString();
			adapter.cleanup();
			return status;
		default:
			throw new IllegalArgumentException("unknown adapter " + args[0]);
		}
	}

	private static String runClassic(Adapter adapter, String descriptor, X4Document input, String output) throws IOException {
		checkLicense(adapter);
		adapter.Activate();
		Hashtable params = new Hashtable();
		params.put("DescFile", descriptor);
		params.put("input", input);
		write(adapter.execute(params), output);
		int status = adapter.getStatus();
		adapter.Passivate();
		return String.valueOf(status);
	}

	/**
	 * This server holds no licence, so an adapter that requires one gets its declared violation
	 * reaction, Reaction.Log: the missing licence is logged and the adapter runs on.
	 */
	private static void checkLicense(Object adapter) {
		RequiresLicense license = adapter.getClass().getAnnotation(RequiresLicense.class);
		if (license != null) {
			LOGGER.warn("No licence present for " + adapter.getClass().getSimpleName() + ", violation reaction: "
					+ license.violationReaction());
		}
	}

	private static void write(X4Document result, String output) throws IOException {
		Files.write(Paths.get(output), result.getAsByteArray());
	}

}
