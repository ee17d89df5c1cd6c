// The host example's class loader, in the place of Fabric Loader's: it defines the game's, the
// loader's and the mod's classes itself, each passed through the real Mixin library's transformer
// with the configs that fabric.mod.json names under "mixins", and takes everything else (the JDK,
// Mixin, ASM, gson, JUnit) from its parent. The tests use it as the system class loader; the
// launcher starts itself again inside one.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.service.IClassBytecodeProvider;
import org.spongepowered.asm.service.IClassProvider;
import org.spongepowered.asm.service.IClassTracker;
import org.spongepowered.asm.service.IGlobalPropertyService;
import org.spongepowered.asm.service.IMixinAuditTrail;
import org.spongepowered.asm.service.IPropertyKey;
import org.spongepowered.asm.service.ITransformerProvider;
import org.spongepowered.asm.service.MixinService;
import org.spongepowered.asm.service.MixinServiceAbstract;
import org.spongepowered.asm.util.IConsumer;

/**
 * Each class under the listed prefixes is read from the parent's class files, run through Mixin's
 * transformer and defined here; all other names go to the parent. The first such load boots Mixin
 * once and stores that loader in active, which the nested Service then uses for every class,
 * bytecode and resource lookup, so the transformer and active are shared by any later MixinLoader.
 */
public final class MixinLoader extends ClassLoader {
    private static final String[] OWN = {"net.minecraft.", "com.mojang.", "net.fabricmc.", "com.brivibex.", "standin."};
    private static IMixinTransformer transformer;
    private static MixinLoader active;

    static {
        ClassLoader.registerAsParallelCapable();
    }

    public MixinLoader(ClassLoader parent) {
        super(parent);
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (!own(name)) {
            return super.loadClass(name, resolve);
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);
            if (loaded == null) {
                byte[] bytes = bytes(getParent(), name);
                if (bytes == null) {
                    throw new ClassNotFoundException(name);
                }
                bytes = transformer(this).transformClassBytes(name, name, bytes);
                loaded = defineClass(name, bytes, 0, bytes.length);
            }
            if (resolve) {
                resolveClass(loaded);
            }
            return loaded;
        }
    }

    private static boolean own(String name) {
        // MixinLoader and its nested Service and Properties stay with the parent, so Mixin's
        // service sees the same static transformer and active that loadClass sets; the rest of
        // standin, Host included, is defined here.
        if (name.startsWith("standin.MixinLoader")) {
            return false;
        }
        for (String prefix : OWN) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    private static byte[] bytes(ClassLoader from, String name) {
        try (InputStream in = from.getResourceAsStream(name.replace('.', '/') + ".class")) {
            return in == null ? null : in.readAllBytes();
        } catch (IOException e) {
            return null;
        }
    }

    /** Boots Mixin on first use, as Fabric Loader does: the configs of fabric.mod.json, client side, then the default phase. */
    private static synchronized IMixinTransformer transformer(MixinLoader loader) {
        if (transformer == null) {
            active = loader;
            MixinBootstrap.init();
            // The side is always client, where Fabric Loader sets it from the environment it runs
            // in.
            MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
            try (InputStream in = loader.getParent().getResourceAsStream("fabric.mod.json")) {
                for (JsonElement config : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                        .getAsJsonObject().getAsJsonArray("mixins")) {
                    // Each entry is read as a plain config name, whereas Fabric Loader also
                    // accepts objects giving a config and an environment.
                    Mixins.addConfiguration(config.getAsString());
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            transformer = ((Service) MixinService.getService()).start();
        }
        return transformer;
    }

    /** Runs a main class inside a new loader, so the host runs with the mixins applied. */
    public static void launch(String mainClass, String[] args) throws ReflectiveOperationException {
        ClassLoader parent = Thread.currentThread().getContextClassLoader();
        MixinLoader loader = new MixinLoader(parent != null ? parent : MixinLoader.class.getClassLoader());
        Thread.currentThread().setContextClassLoader(loader);
        loader.loadClass(mainClass).getMethod("main", String[].class).invoke(null, (Object) args);
    }

    /** The Mixin service of this loader: classes and their bytes come from it, resources from its parent. */
    public static final class Service extends MixinServiceAbstract implements IClassProvider, IClassBytecodeProvider {
        private IConsumer<MixinEnvironment.Phase> phases;

        @Override
        public String getName() {
            return "BriviBex host";
        }

        @Override
        public boolean isValid() {
            return true;
        }

        @Override
        public void wire(MixinEnvironment.Phase phase, IConsumer<MixinEnvironment.Phase> phaseConsumer) {
            super.wire(phase, phaseConsumer);
            this.phases = phaseConsumer;
        }

        /** The transformer that Mixin offered this service, with the environment moved to its default phase. */
        IMixinTransformer start() {
            IMixinTransformer created = getInternal(IMixinTransformerFactory.class).createTransformer();
            phases.accept(MixinEnvironment.Phase.DEFAULT);
            return created;
        }

        @Override
        public IClassProvider getClassProvider() {
            return this;
        }

        @Override
        public IClassBytecodeProvider getBytecodeProvider() {
            return this;
        }

        @Override
        public ITransformerProvider getTransformerProvider() {
            return null;
        }

        @Override
        public IClassTracker getClassTracker() {
            return null;
        }

        @Override
        public IMixinAuditTrail getAuditTrail() {
            return null;
        }

        @Override
        public Collection<String> getPlatformAgents() {
            return List.of("org.spongepowered.asm.launch.platform.MixinPlatformAgentDefault");
        }

        @Override
        public IContainerHandle getPrimaryContainer() {
            return new ContainerHandleVirtual(getName());
        }

        @Override
        public InputStream getResourceAsStream(String name) {
            return active.getParent().getResourceAsStream(name);
        }

        @Override
        public URL[] getClassPath() {
            return new URL[0];
        }

        @Override
        public Class<?> findClass(String name) throws ClassNotFoundException {
            return Class.forName(name, true, active);
        }

        @Override
        public Class<?> findClass(String name, boolean initialize) throws ClassNotFoundException {
            return Class.forName(name, initialize, active);
        }

        @Override
        public Class<?> findAgentClass(String name, boolean initialize) throws ClassNotFoundException {
            return Class.forName(name, initialize, MixinLoader.class.getClassLoader());
        }

        @Override
        public ClassNode getClassNode(String name) throws ClassNotFoundException {
            return getClassNode(name, true, 0);
        }

        @Override
        public ClassNode getClassNode(String name, boolean runTransformers) throws ClassNotFoundException {
            return getClassNode(name, runTransformers, 0);
        }

        @Override
        public ClassNode getClassNode(String name, boolean runTransformers, int readerFlags) throws ClassNotFoundException {
            byte[] bytes = bytes(active.getParent(), name.replace('/', '.'));
            if (bytes == null) {
                throw new ClassNotFoundException(name);
            }
            ClassNode node = new ClassNode();
            new ClassReader(bytes).accept(node, readerFlags);
            return node;
        }
    }

    /** Mixin's global properties, kept in a map. */
    public static final class Properties implements IGlobalPropertyService {
        private final Map<String, Object> values = new HashMap<>();

        private record Key(String name) implements IPropertyKey {
        }

        @Override
        public IPropertyKey resolveKey(String name) {
            return new Key(name);
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> T getProperty(IPropertyKey key) {
            return (T) values.get(((Key) key).name());
        }

        @Override
        public void setProperty(IPropertyKey key, Object value) {
            values.put(((Key) key).name(), value);
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> T getProperty(IPropertyKey key, T defaultValue) {
            return (T) values.getOrDefault(((Key) key).name(), defaultValue);
        }

        @Override
        public String getPropertyString(IPropertyKey key, String defaultValue) {
            Object value = values.get(((Key) key).name());
            return value != null ? value.toString() : defaultValue;
        }
    }
}
