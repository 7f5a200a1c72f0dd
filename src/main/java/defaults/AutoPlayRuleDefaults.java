package defaults;

import java.lang.ref.WeakReference;

/**
 * The default bodies of the autoplay rule's callbacks, as static methods that a rule calls with
 * itself: a rule that does not care about its fragment's lifecycle does nothing on it.
 */
public final class AutoPlayRuleDefaults {
    private AutoPlayRuleDefaults() {
    }

    public static void fragmentPaused(Object rule) {
    }

    public static void fragmentResumed(Object rule) {
    }

    public static void setFragmentRef(Object rule, WeakReference<?> fragmentRef) {
    }
}
