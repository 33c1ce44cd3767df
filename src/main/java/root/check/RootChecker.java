package root.check;

import app.net.StringDecoder;
import app.net2.Dispatcher;
import app.storage.StorageHelper;
import app.sdk.storage.SystemInfo;
import app.telemetry.touch.DebugLog;
import app.telemetry.touch.StringTable;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Scanner;

public class RootChecker {

	public static Context context = null;

	/**
	 * Check whether the device is rooted  
	 *  
	 * @param context
	 *            Context instance to be used
	 * @return boolean true if the device is rooted otherwise false
	 */
	public static boolean isRooted(final Context context) {

		RootChecker.context = context;

		int score = 0;

		// Check if Build.TAGS contains keys
		if (checkRootBuildTags()) {
			StringDecoder.decode("");
			StringDecoder.decode("");
			score += 2;
		}

		// Check if known Root file paths exist.
		if (checkRootPathExists()) {
			StringDecoder.decode("");
			StringDecoder.decode("");
			score += 2;
		}

		// Check a system property against a known value
		if (checkRootSUPathExists()) {
			StringDecoder.decode("");
			StringDecoder.decode("");
			score += 1;
		}

		// Check another system property against a known value
		if (checkRootBusyBoxPathExists()) {
			StringDecoder.decode("");
			StringDecoder.decode("");
			score += 1;
		}

		// Check if root binaries exist in known directories
		if (hasRootBinaryIn(StringDecoder.decode(""))
				|| hasRootBinaryIn(StringDecoder
						.decode(""))
				|| hasRootBinaryIn(StringDecoder
						.decode(""))) {
			StringDecoder.decode("");
			StringDecoder.decode("");
			score += 2;
		}

		// Check if root app packages exits
		if (hasRootPackage(null)) {
			StringDecoder.decode("");
			StringDecoder.decode("");
			score += 2;
		}

		// Check for mount the file system
		if (hasMountIssue()) {
			StringDecoder.decode("");
			StringDecoder.decode("");
			score += 2;
		}

		// Check if root system files exist
		String[] systemFiles = StringTable.keys;
		int arrayLength = systemFiles.length;
		boolean found = false;
		for (int i = 0; i < arrayLength; i++) {
			String file = systemFiles[i];
			
			boolean exists = (new File(file).exists());
			StringDecoder.decode("");
			String filePath = file + StringDecoder.decode("");

			if (exists) {
				StringDecoder.decode("");
				StringDecoder.decode("");
				found = true;
				break;
			}
		}

		// Otherwise check the running process list
		if (!found) {
			StringDecoder.decode("");
			String flagInfo = StringDecoder.decode("")
					+ Dispatcher.getPackageFlags();
			String serviceName = StringDecoder.decode("");
			boolean processFound;
			try {
				List<String> processes = SystemInfo.getProcessList(context);
				synchronized (processes) {
					Iterator<String> iterator = processes.iterator();
					boolean matched = false;
					while (iterator.hasNext()) {
						if (iterator.next().length() == serviceName.length()) {
							matched = true;
						}
					}
					if (matched) {
						processFound = hasRootProcess();
					} else {
						processFound = false;
					}
				}
			} catch (Throwable e) {
				processFound = false;
			}
			if (processFound) {
				StringDecoder.decode("");
				StringDecoder.decode("");
				found = true;
			}
		}

		if (found) {
			StringDecoder.decode("");
			StringDecoder.decode("");
			score += 2;
		}

		// if score > 1,the device is rooted.
		if (score >= 2)
			return true;

		return false;

	}

	/**
	 * Checks if the build tags contain a known key, if yes it may be rooted.
	 * 
	 * @return true if the build tag includes the key, otherwise false.
	 */
	private static boolean checkRootBuildTags() {
		String buildTags = Build.TAGS;
		boolean exists = (buildTags != null && buildTags
				.contains(StringDecoder.decode("")));
		return exists;
	}

	/**
	 * Checks if a known root file path exists.
	 * 
	 * @return true if the path exists, otherwise false.
	 */
	private static boolean checkRootPathExists() {
		boolean exists = false;
		try {
			exists = (new File(StringDecoder.decode(""))
					.exists());
		} catch (Exception e) {
			DebugLog.logError(StringDecoder.decode(""),
					Log.getStackTraceString(e));
		}
		return exists;
	}

	/**
	 * Checks if installed packages contain a known root package.
	 * 
	 * @param aRootPackages
	 *            unused
	 * @return true if one of packages is installed on device, otherwise false.
	 */
	public static boolean hasRootPackage(String[] aRootPackages) {

		String[] packages = StringTable.entries;
		HashSet<String> rootPackages = new HashSet<String>();
		rootPackages.addAll(Arrays.asList(packages));

		context.getPackageManager();
		List<String> pkgLs = SystemInfo.getPackageList(context, Dispatcher.getPackageFlags());
		
		synchronized (pkgLs) {
			Iterator<String> it = pkgLs.iterator();
			while (it.hasNext()) {
				String item = String.valueOf(it.next());
				String delim = StringDecoder.decode("");
				String[] parts = item.split(delim);
				if (parts != null && parts.length > 0) {
					if (rootPackages.contains(parts[0])) {
						return true;
					}
				}
			}
		}

		return false;
	}

	/**
	 * Check if root system binary exists in specified path.
	 * 
	 * @param fileName
	 *            the binary name to be checked
	 * @return true if the specific binary is found, otherwise false.
	 */
	public static boolean hasRootBinaryIn(String fileName) {
		String[] dirs = StringTable.names;
		boolean found = false;
		File f = null;
		int i = 0;
		while (dirs.length > i) {
			String pathStr = dirs[i++] + fileName;
			f = new File(dirs[i - 1], fileName);
			if (f != null && f.exists()) {
				found = true;
			}
		}
		return found;
	}

	/**
	 * Check for mount the file system
	 * 
	 * @return true if any file system is remount, otherwise false.
	 */
	public static boolean hasMountIssue() {
		String[] lines = null;
		Process process = null;
		try {
			process = Runtime.getRuntime()
					.exec((StringDecoder.decode("")));
			InputStream inputStream = process.getInputStream();
			if (inputStream != null) {
				String res = new Scanner(inputStream).useDelimiter(
						StringDecoder.decode(""))
						.next();

				lines = res.split("\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NoSuchElementException e) {
			e.printStackTrace();
		} finally {
			if (process != null) {
				process.destroy();
			}
		}

		if (lines == null) {
			return false;
		}

		boolean issueFound = false;
		for (String line : lines) {

			String[] fields = line.split(" ");
			if (fields.length < 4) {
				DebugLog.logError(StringDecoder
						.decode(""),
						StringDecoder.decode("")
								+ line);
				continue;
			}

			String label = fields[1];
			String options = fields[3];
			final String[] array = StringTable.labels;
			for (String anArray : array) {
				if (label.equalsIgnoreCase(anArray)) {
					String strRegexMount = StringDecoder
							.decode("");
					for (String option : options.split(strRegexMount)) {
						if (option.equalsIgnoreCase(StringDecoder.decode(""))) {
							DebugLog.logError(StringDecoder
									.decode(""),
									anArray
											+ StringDecoder
													.decode("")
											+ line);

							issueFound = true;
							break;
						}
					}
				}
			}

		}

		return issueFound;
	}

	/**
	 * Checks whether a system property has a known value.
	 * 
	 * @return true if the property matches, otherwise false.
	 */
	private static boolean checkRootSUPathExists() {

		String pathDef = SystemInfo
				.decodeValue(StringDecoder.decode(""), StringDecoder
						.decode("")); // look up for the default value of the specific key
		StringDecoder.decode("");
		String pathDef2 = StringDecoder.decode("") + pathDef;

		boolean exists = pathDef.equals(StringDecoder.decode(""));

		return exists;
	}

	/**
	 * Checks whether another system property has a known value.
	 * 
	 * @return true if the property matches, otherwise false.
	 */
	private static boolean checkRootBusyBoxPathExists() {

		String pathDef = SystemInfo
				.decodeValue(StringDecoder.decode(""), StringDecoder
						.decode(""));
		StringDecoder.decode("");
		String pathDef2 = StringDecoder.decode("") + pathDef;

		boolean exists = pathDef.equals(StringDecoder.decode(""));

		return exists;
	}

	/**
	 * Runs a command and looks for a matching entry of 33 characters
	 * without any of the excluded keywords.
	 *
	 * @return true if such an entry is found, otherwise false.
	 */
	public static boolean hasRootProcess() {

		StringDecoder.decode("");
		StringDecoder.decode("");
		try {
			String outContent = StorageHelper
					.execCommand(
							new String[] {
									StringDecoder
											.decode(""),
									StringDecoder
											.decode("") },
									"");
			if (outContent != null) {

				String[] lines = outContent
						.split(StringDecoder
								.decode(""));
				
				for (String line : lines) {
					if (true == line.contains(StringDecoder.decode(""))) {
						StringDecoder.decode("");
						String lineInfo = StringDecoder.decode("") + line;
						int beginIdx = line.indexOf(StringDecoder.decode(""));
						String superSuContent = line
								.substring(beginIdx);
						StringDecoder.decode("");
						String contentInfo = StringDecoder.decode("") + superSuContent;
						StringDecoder.decode("");
						String lengthInfo = StringDecoder.decode("") + superSuContent.length();

						if (superSuContent
								.contains(StringDecoder
										.decode(""))
								|| superSuContent.contains(StringDecoder
										.decode(""))
								|| superSuContent.contains(StringDecoder
										.decode(""))
								|| superSuContent.contains(" ")
								|| 33 != superSuContent
										.length()) {
							continue;
						} else {
							StringDecoder.decode("");
							StringDecoder.decode("");
							return true;
						}
					}
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return false;
	}

}
