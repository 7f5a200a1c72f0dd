package autoplay;

import java.lang.ref.WeakReference;

/**
 * The default bodies of the activity lifecycle rule's fragment callbacks, as static methods that
 * the rule calls with itself: the rule follows its activity, not a fragment, so they do nothing.
 */
public final class AutoPlayRuleDefaults {
    private AutoPlayRuleDefaults() {
    }

    public static void pauseFragment(Object rule) {
    }

    public static void resumeFragment(Object rule) {
    }

    public static void setFragmentReference(Object rule, WeakReference<?> fragmentRef) {
    }
}
