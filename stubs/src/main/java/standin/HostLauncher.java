// The host example: the launcher every run starts from. It starts itself inside the Mixin loader,
// reads fabric.mod.json from the classpath, creates the mod's entrypoints as the loader does (main,
// then client, in Host; --datagen DIR runs the fabric-datagen entrypoint into a folder), starts the
// integrated world and reads console lines.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.nio.file.Path;
import net.fabricmc.fabric.api.datagen.v1.DataGeneratorEntrypoint;
import net.fabricmc.fabric.impl.datagen.DataGenRunner;

/**
 * main() relaunches itself inside MixinLoader first, then reads the first fabric.mod.json on the
 * classpath and either runs datagen or feeds console lines to Host until stop or end of input.
 */
public final class HostLauncher {
    private final JsonObject modJson;

    public HostLauncher() {
        try (InputStream in = HostLauncher.class.getResourceAsStream("/fabric.mod.json")) {
            if (in == null) {
                throw new IllegalStateException("fabric.mod.json is not on the classpath");
            }
            this.modJson = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws IOException, ReflectiveOperationException {
        if (!(HostLauncher.class.getClassLoader() instanceof MixinLoader)) {
            MixinLoader.launch(HostLauncher.class.getName(), args);
            return;
        }
        HostLauncher launcher = new HostLauncher();
        launcher.describe();
        if (args.length == 2 && args[0].equals("--datagen")) {
            for (DataGeneratorEntrypoint entrypoint : launcher.entrypoints("fabric-datagen", DataGeneratorEntrypoint.class)) {
                DataGenRunner.run(entrypoint, Path.of(args[1]));
            }
            System.out.println("[host] datagen wrote " + Path.of(args[1]).toAbsolutePath());
            return;
        }
        Host host = Host.start(Path.of(args.length == 2 && args[0].equals("--gameDir") ? args[1] : "run"), true);
        try (BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = console.readLine()) != null && !line.trim().equals("stop")) {
                host.run(line);
            }
        }
        host.stop();
        System.out.println("[host] stopped");
    }

    /** Prints what the launcher loaded from fabric.mod.json. */
    public void describe() {
        System.out.println("[host] loaded mod " + modJson.get("id").getAsString() + " " + modJson.get("version").getAsString()
                + " from fabric.mod.json");
        JsonObject entrypoints = modJson.getAsJsonObject("entrypoints");
        for (String key : entrypoints.keySet()) {
            for (String className : entrypointClasses(key)) {
                System.out.println("[host]   entrypoint " + key + ": " + className
                        + (inBuild(className) ? "" : " (not in this build)"));
            }
        }
        for (JsonElement mixins : modJson.getAsJsonArray("mixins")) {
            System.out.println("[host]   mixins config: " + mixins.getAsString());
        }
    }

    public List<String> entrypointClasses(String key) {
        List<String> names = new ArrayList<>();
        JsonObject entrypoints = modJson.getAsJsonObject("entrypoints");
        if (entrypoints.has(key)) {
            // Each entry is read as a plain class name, whereas Fabric Loader also accepts objects
            // with an adapter and a value.
            for (JsonElement element : entrypoints.getAsJsonArray(key)) {
                names.add(element.getAsString());
            }
        }
        return names;
    }

    /** Creates each entrypoint of the key that is in the build, as the given type. */
    public <T> List<T> entrypoints(String key, Class<T> type) {
        List<T> created = new ArrayList<>();
        for (String className : entrypointClasses(key)) {
            // Absent classes are skipped silently, where Fabric Loader fails on an entrypoint it
            // cannot load.
            if (!inBuild(className)) {
                continue;
            }
            try {
                created.add(type.cast(Class.forName(className).getDeclaredConstructor().newInstance()));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create entrypoint " + className, e);
            }
        }
        return created;
    }

    private static boolean inBuild(String className) {
        try {
            Class.forName(className, false, HostLauncher.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
