/*
 * Lists the classes of one package by walking every classpath root, jar or directory, that holds
 * the package path. Each class is then loaded without being initialised.
 */
package com.obtano.gazelle.server.util;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class ClassLoaderUtil {

	/**
	 * Top-level classes of a package (not its sub-packages), from class folders and jars on the
	 * context class loader.
	 */
	public static List<Class> getClasses(String packageName) throws ClassNotFoundException, IOException {
		// The thread's context class loader comes first, and this class's own loader is used when
		// none is set.
		ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
		if (classLoader == null) {
			classLoader = ClassLoaderUtil.class.getClassLoader();
		}
		String path = packageName.replace('.', '/');
		List<String> names = new ArrayList<String>();
		// One URL is returned for each classpath root that holds the package, so classes found in
		// several jars or folders are merged into one list.
		Enumeration<URL> resources = classLoader.getResources(path);
		while (resources.hasMoreElements()) {
			URL resource = resources.nextElement();
			if (resource.getProtocol().equals("jar")) {
				JarFile jarFile = ((JarURLConnection) resource.openConnection()).getJarFile();
				Enumeration<JarEntry> entries = jarFile.entries();
				while (entries.hasMoreElements()) {
					String entry = entries.nextElement().getName();
					// With path "a/b", the entry "a/b/C.class" passes and "a/b/c/D.class" is
					// rejected because another '/' follows the prefix. The directory entry "a/b/"
					// gives "", which addClassName drops.
					if (entry.startsWith(path + "/") && entry.indexOf('/', path.length() + 1) < 0) {
						addClassName(names, entry.substring(path.length() + 1));
					}
				}
			} else {
				// Decoding turns "%20" back into a space so the directory can be found. list
				// returns null when the path is not a directory, and that root is then skipped.
				String[] files = new File(URLDecoder.decode(resource.getFile(), "UTF-8")).list();
				if (files != null) {
					for (String file : files) {
						addClassName(names, file);
					}
				}
			}
		}
		List<Class> classes = new ArrayList<Class>();
		for (String name : names) {
			// initialize=false keeps static initialisers from running. A name that cannot be
			// loaded throws ClassNotFoundException for the whole call.
			classes.add(Class.forName(packageName + "." + name, false, classLoader));
		}
		return classes;
	}

	private static void addClassName(List<String> names, String fileName) {
		// Names with "$", such as "Foo$1.class" or "Foo$Inner.class", are nested or anonymous
		// classes and are skipped. Removing the 6 characters of ".class" turns "Foo.class" into
		// "Foo", and a name already found in another root is not added twice.
		if (fileName.endsWith(".class") && !fileName.contains("$")) {
			String name = fileName.substring(0, fileName.length() - 6);
			if (!names.contains(name)) {
				names.add(name);
			}
		}
	}
}
