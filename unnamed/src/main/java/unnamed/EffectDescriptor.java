package unnamed;

import java.lang.reflect.Constructor;

/**
 * Describes one kind of effect: its name, the default dry/wet level of its slots and the constructor
 * that makes its effect.
 */
public final class EffectDescriptor {

    /**
     * Default dry/wet level of a slot, by kind of effect; index 5 is a VST plug-in's.
     */
    public static final float[] defaults = {1f, 1f, 1f, 1f, 1f, 1f};

    /** The no-argument constructor of the effect class, or null where none is named. */
    public final Constructor implClass;
    public final String name;
    public final float defaultLevel;

    /**
     * @param className Effect class, resolved through loader; null for an effect made elsewhere.
     * @param vendor Not kept, like version and description.
     */
    public EffectDescriptor(String className, ClassLoader loader, String name, float defaultLevel, String vendor,
            String version, String description) throws ClassNotFoundException {
        if (className == null) {
            implClass = null;
        } else {
            try {
                // Passing false loads the class without running its static initializers.
                // getConstructor only finds a public no-argument constructor.
                implClass = Class.forName(className, false, loader).getConstructor();
            } catch (NoSuchMethodException e) {
                // A class without a public no-argument constructor is reported as not found, so
                // callers handle a single checked exception.
                throw new ClassNotFoundException(className, e);
            }
        }
        // Vendor, version and description are dropped at this point.
        this.name = name;
        this.defaultLevel = defaultLevel;
    }
}
