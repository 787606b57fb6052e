package unnamed;

import com.evdelor.oreffect.EffectInterface;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ServiceLoader;
import java.util.Vector;

/**
 * The effects the track mixer offers: one descriptor for each effect plug-in on the class path.
 */
public final class EffectRegistry {

    public static Vector descriptors = new Vector(0);

    static {
        // Runs once, on first use of the class. stream() hands out providers without creating
        // them, so type() needs no instance.
        ServiceLoader.load(EffectInterface.class).stream().forEach(provider -> {
            try {
                Class type = provider.type();
                descriptors.add(new EffectDescriptor(type.getName(), type.getClassLoader(), type.getSimpleName(),
                        EffectDescriptor.defaults[0], null, null, null));
            } catch (ClassNotFoundException e) {
                // A provider whose class fails is printed and left out, and the others still
                // register.
                System.out.println(provider.type().getName() + ": " + e);
            }
        });
    }

    private EffectRegistry() {
    }

    /**
     * Returns path relative to dir; a relative path is taken as inside dir.
     */
    public static String relativePath(String path, String dir) {
        // Both sides are made absolute and normalized. For example, path "b/../c" inside dir gives
        // "c", and a path outside dir starts with "..".
        Path base = Paths.get(dir).toAbsolutePath().normalize();
        return base.relativize(base.resolve(path).normalize()).toString();
    }
}
