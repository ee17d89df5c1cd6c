// Stand-in for the host's data pack resource manager: serves the data/ folders found on the
// classpath (directories and jars), the way the host serves the mod's built-in data pack.
package net.minecraft.server.packs.resources;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.minecraft.resources.Identifier;

/**
 * Reads files from the classpath, not from loaded data packs. getResource asks the class loader
 * for data/<namespace>/<path>. listResources walks each classpath directory and jar and keeps the
 * first hit for each id, in sorted id order.
 */
public class ClasspathResourceManager implements ResourceManager {
    private final ClassLoader loader;

    public ClasspathResourceManager() {
        this(ClasspathResourceManager.class.getClassLoader());
    }

    public ClasspathResourceManager(ClassLoader loader) {
        this.loader = loader;
    }

    @Override
    public Optional<Resource> getResource(Identifier id) {
        URL url = loader.getResource("data/" + id.getNamespace() + "/" + id.getPath());
        return url == null ? Optional.empty() : Optional.of(new Resource(url));
    }

    @Override
    public Map<Identifier, Resource> listResources(String folder, Predicate<Identifier> filter) {
        Map<Identifier, Resource> found = new TreeMap<>();
        for (File root : classpathRoots()) {
            try {
                if (root.isDirectory()) {
                    scanDirectory(root.toPath(), folder, filter, found);
                } else if (root.isFile() && root.getName().endsWith(".jar")) {
                    scanJar(root, folder, filter, found);
                }
            } catch (IOException e) {
                // A root that fails to scan is reported and skipped, so the listing can come back
                // partial without any exception reaching the caller.
                System.err.println("Could not scan " + root + " for data/" + folder + ": " + e);
            }
        }
        return new LinkedHashMap<>(found);
    }

    /** The java.class.path entries, then any other root of the loader that holds a data/ folder. */
    private Set<File> classpathRoots() {
        Set<File> roots = new LinkedHashSet<>();
        for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
            if (!entry.isEmpty()) {
                roots.add(new File(entry).getAbsoluteFile());
            }
        }
        try {
            Enumeration<URL> dataFolders = loader.getResources("data");
            while (dataFolders.hasMoreElements()) {
                URL url = dataFolders.nextElement();
                if (url.getProtocol().equals("file")) {
                    // A file URL names the data folder itself, so its parent is the root that
                    // scanDirectory expects.
                    roots.add(new File(url.toURI()).getParentFile().getAbsoluteFile());
                } else if (url.getProtocol().equals("jar")) {
                    String path = url.getPath();
                    roots.add(new File(URI.create(path.substring(0, path.indexOf("!/")))).getAbsoluteFile());
                }
            }
        } catch (IOException | URISyntaxException | RuntimeException e) {
            System.err.println("Could not list the data folders of the classpath: " + e);
        }
        return roots;
    }

    private static void scanDirectory(Path root, String folder, Predicate<Identifier> filter, Map<Identifier, Resource> found) throws IOException {
        Path data = root.resolve("data");
        if (!Files.isDirectory(data)) {
            return;
        }
        try (Stream<Path> namespaces = Files.list(data)) {
            for (Path nsDir : namespaces.filter(Files::isDirectory).toList()) {
                Path base = nsDir.resolve(folder);
                if (!Files.isDirectory(base)) {
                    continue;
                }
                String namespace = nsDir.getFileName().toString();
                try (Stream<Path> files = Files.walk(base)) {
                    for (Path file : files.filter(Files::isRegularFile).toList()) {
                        String path = nsDir.relativize(file).toString().replace(File.separatorChar, '/');
                        add(namespace, path, file.toUri().toURL(), filter, found);
                    }
                }
            }
        }
    }

    private static void scanJar(File jar, String folder, Predicate<Identifier> filter, Map<Identifier, Resource> found) throws IOException {
        try (JarFile file = new JarFile(jar)) {
            Enumeration<JarEntry> entries = file.entries();
            while (entries.hasMoreElements()) {
                JarEntry entry = entries.nextElement();
                String name = entry.getName();
                if (entry.isDirectory() || !name.startsWith("data/")) {
                    continue;
                }
                String rest = name.substring("data/".length());
                int slash = rest.indexOf('/');
                if (slash <= 0) {
                    continue;
                }
                String namespace = rest.substring(0, slash);
                String path = rest.substring(slash + 1);
                if (!path.startsWith(folder + "/")) {
                    continue;
                }
                add(namespace, path, URI.create("jar:" + jar.toURI() + "!/" + name).toURL(), filter, found);
            }
        }
    }

    private static void add(String namespace, String path, URL url, Predicate<Identifier> filter, Map<Identifier, Resource> found) throws MalformedURLException {
        Identifier id = Identifier.tryParse(namespace + ":" + path);
        // The first classpath entry wins, like the lowest data pack.
        if (id != null && filter.test(id) && !found.containsKey(id)) {
            found.put(id, new Resource(url));
        }
    }
}
