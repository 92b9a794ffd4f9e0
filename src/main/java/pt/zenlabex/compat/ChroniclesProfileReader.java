/*
 * Turns the other mod's profile object into a ProfileSnapshot through reflection alone, with no
 * compile-time types. For a given runtime class, resolve checks that it is the expected record and
 * that its progress record exists, then collects the accessor methods into an Api. ClassValue
 * caches that Api per class, so this check runs once per class. read calls those accessors, checks
 * the exact class of the progress value, and reports failures as IllegalStateException with
 * profile_unavailable, except an uncreated profile, which gets profile_required.
 */
package pt.zenlabex.compat;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;

import pt.zenlabex.domain.ProfileSnapshot;

public final class ChroniclesProfileReader {
    private static final String PROFILE = "pt.cronicasrp.domain.CharacterProfile";
    private static final String PROGRESS = "pt.cronicasrp.domain.RpProgress";
    /**
     * Keyed by Class, so the same class name loaded by another loader is resolved and checked on
     * its own.
     */
    private static final ClassValue<Api> APIS = new ClassValue<>() {
        @Override
        protected Api computeValue(Class<?> type) {
            return resolve(type);
        }
    };

    private ChroniclesProfileReader() {
    }

    public static ProfileSnapshot read(Object profile) {
        if (profile == null) {
            throw unavailable(null);
        }
        Api api = APIS.get(profile.getClass());
        // The cast cannot fail, because getter accepted only a method returning primitive boolean,
        // which reflection boxes to Boolean.
        if (!(Boolean) invoke(api.created(), profile)) {
            throw new IllegalStateException("gui.zenlabex.profile_required");
        }
        Object progress = invoke(api.progress(), profile);
        // Exact class match, not instanceof, against the progress record resolved next to the
        // profile class; a null progress also counts as unavailable.
        if (progress == null || progress.getClass() != api.progressType()) {
            throw unavailable(null);
        }
        try {
            return new ProfileSnapshot(ProfileSnapshot.Source.CHRONICLES,
                    (String) invoke(api.name(), profile),
                    (Integer) invoke(api.age(), profile),
                    (String) invoke(api.race(), profile),
                    (String) invoke(api.occupation(), progress),
                    (String) invoke(api.signature(), profile),
                    (String) invoke(api.signatureDrawing(), profile));
        } catch (IllegalArgumentException | NullPointerException exception) {
            // An IllegalArgumentException or NullPointerException raised while building the
            // snapshot is reported as the profile being unavailable.
            throw unavailable(exception);
        }
    }

    private static Api resolve(Class<?> profile) {
        try {
            // A class with the right name that is not a record is refused.
            if (!profile.getName().equals(PROFILE) || !profile.isRecord()) {
                throw unavailable(null);
            }
            // Loaded without initialization through the profile's own loader, so the record is
            // found where the profile class lives and its static initializer is not run here.
            Class<?> progress = Class.forName(PROGRESS, false, profile.getClassLoader());
            if (!progress.isRecord()) {
                throw unavailable(null);
            }
            return new Api(
                    getter(profile, "created", boolean.class),
                    getter(profile, "name", String.class),
                    getter(profile, "age", int.class),
                    getter(profile, "race", String.class),
                    getter(profile, "signature", String.class),
                    getter(profile, "signatureDrawing", String.class),
                    getter(profile, "progress", progress),
                    progress,
                    getter(progress, "occupation", String.class));
        } catch (ReflectiveOperationException | LinkageError exception) {
            throw unavailable(exception);
        }
    }

    // Accepts only a public, non-static accessor declared by the record for a matching component.
    private static Method getter(Class<?> owner, String name, Class<?> result) throws NoSuchMethodException {
        // getMethod also finds inherited public methods, hence the declaring-class check; the
        // return type must match exactly, so an Integer accessor where int is expected fails.
        Method method = owner.getMethod(name);
        if (method.getReturnType() != result || method.getParameterCount() != 0
                || Modifier.isStatic(method.getModifiers()) || method.getDeclaringClass() != owner
                || Arrays.stream(owner.getRecordComponents())
                        .noneMatch(component -> component.getName().equals(name)
                                && component.getType() == result)) {
            throw unavailable(null);
        }
        return method;
    }

    /**
     * An exception thrown inside the accessor is unwrapped from InvocationTargetException so that
     * it, not the wrapper, becomes the cause.
     */
    private static Object invoke(Method method, Object owner) {
        try {
            return method.invoke(owner);
        } catch (InvocationTargetException exception) {
            throw unavailable(exception.getCause());
        } catch (ReflectiveOperationException | LinkageError exception) {
            throw unavailable(exception);
        }
    }

    /**
     * Returns rather than throws so callers write "throw unavailable(...)" and the compiler sees
     * that the branch ends.
     */
    private static IllegalStateException unavailable(Throwable cause) {
        return new IllegalStateException("gui.zenlabex.profile_unavailable", cause);
    }

    /**
     * The accessor methods and progress record class for one profile class, built once by resolve.
     */
    private record Api(Method created, Method name, Method age, Method race,
            Method signature, Method signatureDrawing, Method progress,
            Class<?> progressType, Method occupation) {
    }
}
