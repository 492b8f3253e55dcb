/*
 * Launches an Eclipse runtime in-process from a configuration directory and a workspace directory,
 * lets the workbench application hold the main thread, and checks it from a second thread. The
 * checker polls until the workbench bundle reports a running workbench. It then starts every
 * bundle with the project's symbolic-name prefix that has an activator or is only installed, and
 * loads the Castor schema reader in bundles that embed it. It prints one CHECK line per bundle and
 * ends the process itself with exit code 0, 1 or 2, so the result never waits for the workbench to
 * close.
 */
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.framework.wiring.BundleWiring;

/**
 * Starts the Eclipse workbench from a configuration that eclipse/ide.py assembled, waits until its window is up, then
 * lists each project bundle with its state and starts the ones that have an activator. Exits 1 when a project bundle
 * does not resolve, its activator throws or its embedded Castor misses a library, 2 when the workbench does not come up.
 * Usage: java -cp org.eclipse.osgi.jar eclipse/WorkbenchCheck.java CONFIGURATION-DIR WORKSPACE-DIR
 */
public class WorkbenchCheck {

	/**
	 * Indexed by the OSGi bundle state bit, so UNINSTALLED is 1, INSTALLED 2, RESOLVED 4, STARTING
	 * 8, STOPPING 16 and ACTIVE 32, the last of its 33 entries.
	 */
	private static final String[] STATES = { "", "UNINSTALLED", "INSTALLED", "", "RESOLVED", "", "", "", "STARTING", "", "", "", "", "", "", "",
			"STOPPING", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "ACTIVE" };

	public static void main(String[] args) throws Exception {
		Map<String, String> properties = new HashMap<>();
		properties.put("osgi.configuration.area", "file:" + args[0]);
		properties.put("osgi.instance.area", "file:" + args[1]);
		// The install area is the parent of the configuration directory, so /tmp/run/configuration
		// gives file:/tmp/run/.
		properties.put("osgi.install.area", "file:" + new java.io.File(args[0]).getParent() + "/");
		EclipseStarter.setInitialProperties(properties);
		// -consoleLog sends the framework log to the console, so bundle errors show up next to the
		// CHECK lines.
		BundleContext context = EclipseStarter.startup(new String[] { "-consoleLog" }, null);
		Thread checker = new Thread(() -> {
			// Stays 2 when check throws, so any unexpected failure counts as the workbench not
			// coming up.
			int code = 2;
			try {
				code = check(context);
			} catch (Throwable t) {
				t.printStackTrace();
			}
			// Flushed explicitly because halt ends the process at once and runs no shutdown hooks.
			System.out.flush();
			Runtime.getRuntime().halt(code);
		}, "workbench-check");
		// A daemon thread does not keep the JVM alive if the workbench exits on its own.
		checker.setDaemon(true);
		checker.start();
		// Runs the workbench application on the main thread and returns only when it ends; the
		// checker normally halts the process before that.
		EclipseStarter.run(null);
		checker.join();
	}

	/**
	 * Returns the exit code: 2 if the workbench is not running after about three minutes, 1 if any
	 * project bundle failed, otherwise 0.
	 */
	private static int check(BundleContext context) throws Exception {
		Bundle workbench = null;
		// If no bundle has this name, workbench stays null and the state check below throws, which
		// the checker thread turns into exit code 2.
		for (Bundle bundle : context.getBundles()) {
			if ("org.eclipse.ui.workbench".equals(bundle.getSymbolicName())) {
				workbench = bundle;
			}
		}
		boolean running = false;
		// At most 180 one-second waits, about three minutes.
		for (int second = 0; second < 180 && !running; second++) {
			Thread.sleep(1000);
			if (workbench.getState() == Bundle.ACTIVE) {
				// PlatformUI is loaded through the workbench bundle's class loader and called by
				// reflection, since this launcher class does not see bundle classes directly.
				running = (Boolean) workbench.loadClass("org.eclipse.ui.PlatformUI").getMethod("isWorkbenchRunning").invoke(null);
			}
		}
		if (!running) {
			System.out.println("CHECK: the workbench did not come up");
			return 2;
		}
		Thread.sleep(5000);
		System.out.println("CHECK: the workbench is running");
		int failures = 0;
		for (Bundle bundle : context.getBundles()) {
			String name = bundle.getSymbolicName();
			// Bundles without a symbolic name and those outside the project prefix are skipped.
			if (name == null || !name.startsWith("com.zallador.")) {
				continue;
			}
			String problem = "";
			try {
				// Starting an only-installed bundle forces it to resolve, so an unresolved bundle
				// surfaces here as a BundleException.
				if (bundle.getHeaders().get("Bundle-Activator") != null || bundle.getState() == Bundle.INSTALLED) {
					bundle.start();
				}
				// the embedded Castor reads schemas only with the libraries it needs beside it (commons-logging)
				if (String.valueOf(bundle.getHeaders().get("Bundle-ClassPath")).contains("castor-xml-schema")) {
					// Initializing the class through the bundle's own loader makes a missing
					// library fail now as a ClassNotFoundException or LinkageError; String.valueOf
					// turns a missing header into the text null, which never matches.
					Class.forName("org.exolab.castor.xml.schema.reader.SchemaReader", true, bundle.adapt(BundleWiring.class).getClassLoader());
				}
			} catch (BundleException | ClassNotFoundException | LinkageError e) {
				// Each failing bundle is counted once, with its cause appended when there is one.
				problem = " " + e + (e.getCause() != null ? " caused by " + e.getCause() : "");
				failures++;
			}
			// The activator note appears only for bundles that declare an activator and raised no
			// problem.
			System.out.println("CHECK: " + name + " " + STATES[bundle.getState()]
					+ (problem.isEmpty() && bundle.getHeaders().get("Bundle-Activator") != null ? " (activator started)" : "") + problem);
		}
		System.out.println("CHECK: " + (failures == 0 ? "all project bundles resolved" : failures + " project bundle(s) failed"));
		return failures == 0 ? 0 : 1;
	}
}
