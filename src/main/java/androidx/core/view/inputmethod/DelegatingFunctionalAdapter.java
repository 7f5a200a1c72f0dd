/*
 * Wraps one target object so it can be handed to many callback and functional interfaces, and
 * forwards each call to a static helper or to the target itself. The constructor fixes the target
 * and an int variant, and both are final, so an instance keeps one role for its whole life.
 * Methods that several call sites share switch on the variant: one listed case goes one way, and
 * every other value falls to the default. The remaining methods ignore the variant. Each method
 * casts the target to the type it expects, so calling a method that does not match the wrapped
 * object throws ClassCastException.
 */
package androidx.core.view.inputmethod;

import android.os.Bundle;
import android.view.View;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.android.exoplayer2.trackselection.FixedTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionUtil;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.firebase.database.android.AndroidAppCheckTokenProvider;
import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;
import com.verizon.ads.Bid;
import com.verizon.ads.BidRequestListener;
import com.verizon.ads.ErrorInfo;
import com.verizon.ads.inlineplacement.InlineAdFactory;
import com.dratemex.mobile.client.android.player.ui.PlayerView;
import com.valsatec.mobile.client.android.opss.ui.GestureOutcome;
import com.valsatec.mobile.client.android.opss.ui.OnGestureOutcome;
import com.yahoo.canvass.api.CookieRefreshListener;
import com.yahoo.mobile.client.android.mbox.fragement.MboxTabHostFragment;
import com.yahoo.mobile.client.android.newsabu.account.ICookieManager;
import com.yahoo.mobile.client.android.yvideosdk.ui.extension.LightBoxView;

import io.embrace.android.embracesdk.utils.exceptions.Unchecked;
import io.embrace.android.embracesdk.utils.exceptions.function.CheckedBiConsumer;
import io.embrace.android.embracesdk.utils.exceptions.function.CheckedBiFunction;
import io.embrace.android.embracesdk.utils.exceptions.function.CheckedBiPredicate;
import io.embrace.android.embracesdk.utils.exceptions.function.CheckedFunction;
import io.embrace.android.embracesdk.utils.exceptions.function.CheckedUnaryOperator;

import java.util.Comparator;

import java9.util.function.BiConsumer;
import java9.util.function.BiFunction;
import java9.util.function.BiPredicate;
import java9.util.function.BinaryOperator;
import java9.util.function.DoublePredicate;
import java9.util.function.Function;
import java9.util.function.IntPredicate;
import java9.util.function.LongPredicate;
import java9.util.function.Predicate;
import java9.util.function.UnaryOperator;

import functions.BiConsumerCombiner;
import functions.BiFunctionCombiner;
import functions.BiPredicateOps;
import functions.ComparatorOps;
import functions.DoublePredicateOps;
import functions.FunctionOps;
import functions.LongPredicateOps;
import functions.IntPredicateOps;
import functions.PredicateOps;

/**
 * Function and UnaryOperator share apply(Object), and BiFunction and BinaryOperator share
 * apply(Object, Object), so one body serves each pair and the variant picks the route.
 */
public final class DelegatingFunctionalAdapter implements InputConnectionCompat.OnCommitContentListener, SynchronizationGuard.CriticalSection, TrackSelectionUtil.AdaptiveTrackSelectionFactory, Deferred.DeferredHandler, BidRequestListener, OnGestureOutcome, TabLayoutMediator.TabConfigurationStrategy, ICookieManager.OnAccountCookiesRefreshedListener, BiFunction, Function, UnaryOperator, BiConsumer, BiPredicate, BinaryOperator, DoublePredicate, IntPredicate, LongPredicate, Predicate {
    // The variant selects which behaviour applies where one interface serves several targets.
    public final Object target;
    /**
     * The switches below check only the values 1, 6, 10, 11 and 14; every other value takes each
     * method's default branch.
     */
    public final int variant;

    /**
     * Stores both values without checks, so a target of the wrong type is only noticed when some
     * method casts it.
     */
    public DelegatingFunctionalAdapter(Object target, int variant) {
        this.variant = variant;
        this.target = target;
    }

    @Override
    public boolean onCommitContent(InputContentInfoCompat inputContentInfoCompat, int n, Bundle bundle) {
        // Ignores the variant; the target must be a View, and the content info, flags and extras
        // go through unchanged with it.
        return InputConnectionCompat.a((View)this.target, inputContentInfoCompat, n, bundle);
    }

    @Override
    public Object execute() {
        // Variant 1 leaves the switch through its empty case and runs cleanUp on an EventStore
        // target; any other value, for example 0, returns from the default branch with the target
        // cast to WorkInitializer.
        switch (this.variant) {
            default: {
                return WorkInitializer.a((WorkInitializer)this.target);
            }
            case 1: 
        }
        return ((EventStore)this.target).cleanUp();
    }

    @Override
    public void handle(Provider provider) {
        // The deferred Provider is passed along with the target, and nothing is returned to the
        // caller.
        AndroidAppCheckTokenProvider.d((AndroidAppCheckTokenProvider)this.target, provider);
    }

    @Override
    public TrackSelection createAdaptiveTrackSelection(TrackSelection.Definition definition) {
        // Hands the target and the definition to the factory's static createTrackSelection and
        // returns whatever selection that builds.
        return FixedTrackSelection.Factory.createTrackSelection((FixedTrackSelection.Factory)this.target, definition);
    }

    @Override
    public void result(GestureOutcome gestureOutcome) {
        // Variant 6 skips the default branch and reaches the PlayerView call after the switch; any
        // other variant hands the outcome to LightBoxView and returns early, so only one of the
        // two ever receives it.
        switch (this.variant) {
            default: {
                LightBoxView.onGestureOutcome((LightBoxView)this.target, gestureOutcome);
                return;
            }
            case 6: 
        }
        PlayerView.a((PlayerView)this.target, gestureOutcome);
    }

    @Override
    public void onComplete(Bid bid, ErrorInfo errorInfo) {
        // The target is cast to BidRequestListener, the same interface this class implements, and
        // passed on with the bid and the error info.
        InlineAdFactory.a((BidRequestListener)this.target, bid, errorInfo);
    }

    @Override
    public void onConfigureTab(TabLayout.Tab tab, int n) {
        // Passes the tab and its position to the fragment's static configureTab together with the
        // target.
        MboxTabHostFragment.configureTab((MboxTabHostFragment)this.target, tab, n);
    }

    @Override
    public void onAccountCookiesRefreshed(boolean bl) {
        CookieRefreshListener cookieRefreshListener = (CookieRefreshListener)this.target;
        // Exactly one callback fires: true calls onSuccess and returns, and false falls through to
        // onError.
        if (bl) {
            cookieRefreshListener.onSuccess();
            return;
        }
        cookieRefreshListener.onError();
    }

    @Override
    public Object apply(Object object, Object object2) {
        // Variant 10 treats the target as a CheckedBiFunction; any other value treats it as a
        // Comparator and returns ComparatorOps.choose for the two arguments, which is the route
        // that BinaryOperator use takes.
        switch (this.variant) {
            default: {
                return ComparatorOps.choose((Comparator)this.target, object, object2);
            }
            case 10: 
        }
        return Unchecked.g((CheckedBiFunction)this.target, object, object2);
    }

    public BiFunction andThenBiFunction(Function function) {
        // Both branches return the same composition, so the variant has no effect here; the
        // composed function still calls this adapter's apply, where the variant does decide the
        // route.
        switch (this.variant) {
            default: {
                return BiFunctionCombiner.andThen(this, function);
            }
            case 10: 
        }
        return BiFunctionCombiner.andThen(this, function);
    }

    @Override
    public BiConsumer andThen(BiConsumer biConsumer) {
        // Composes with this adapter as the first step, so the accept method below runs before the
        // given consumer.
        return BiConsumerCombiner.andThen(this, biConsumer);
    }

    @Override
    public void accept(Object object, Object object2) {
        // Ignores the variant; the target must be a CheckedBiConsumer.
        Unchecked.b((CheckedBiConsumer)this.target, object, object2);
    }

    @Override
    public BiPredicate and(BiPredicate biPredicate) {
        // Both branches build the same combination, with this adapter as the left operand, so its
        // test(Object, Object) supplies the first result.
        switch (this.variant) {
            default: {
                return BiPredicateOps.and(this, biPredicate);
            }
            case 14: 
        }
        return BiPredicateOps.and(this, biPredicate);
    }

    @Override
    public BiPredicate or(BiPredicate biPredicate) {
        switch (this.variant) {
            default: {
                return BiPredicateOps.or(this, biPredicate);
            }
            case 14: 
        }
        return BiPredicateOps.or(this, biPredicate);
    }

    public BiPredicate negateBiPredicate() {
        switch (this.variant) {
            default: {
                return BiPredicateOps.negate(this);
            }
            case 14: 
        }
        return BiPredicateOps.negate(this);
    }

    @Override
    public boolean test(Object object, Object object2) {
        // Variant 14 runs the target as a CheckedBiPredicate; any other value evaluates it as a
        // plain BiPredicate.
        switch (this.variant) {
            default: {
                return BiPredicateOps.evaluate((BiPredicate)this.target, object, object2);
            }
            case 14: 
        }
        return Unchecked.h((CheckedBiPredicate)this.target, object, object2);
    }

    @Override
    public Function andThen(Function function) {
        // The branches are identical; the variant only matters inside apply(Object), which the
        // composed function calls.
        switch (this.variant) {
            default: {
                return FunctionOps.andThen(this, function);
            }
            case 11: 
        }
        return FunctionOps.andThen(this, function);
    }

    @Override
    public Function compose(Function function) {
        switch (this.variant) {
            default: {
                return FunctionOps.compose(this, function);
            }
            case 11: 
        }
        return FunctionOps.compose(this, function);
    }

    @Override
    public Object apply(Object object) {
        // Variant 11 treats the target as a CheckedFunction; any other value treats it as a
        // CheckedUnaryOperator, which is the UnaryOperator route.
        switch (this.variant) {
            default: {
                return Unchecked.f((CheckedUnaryOperator)this.target, object);
            }
            case 11: 
        }
        return Unchecked.a((CheckedFunction)this.target, object);
    }

    @Override
    public DoublePredicate and(DoublePredicate doublePredicate) {
        // The double, int and long predicate groups ignore the variant and pass this adapter to
        // their helpers, so each composed predicate runs the matching test overload below.
        return DoublePredicateOps.and(this, doublePredicate);
    }

    @Override
    public DoublePredicate or(DoublePredicate doublePredicate) {
        return DoublePredicateOps.or(this, doublePredicate);
    }

    public DoublePredicate negateDoublePredicate() {
        return DoublePredicateOps.negate(this);
    }

    @Override
    public boolean test(double d) {
        // The target must itself be a DoublePredicate, because it is cast before evaluation.
        return DoublePredicateOps.evaluate((DoublePredicate)this.target, d);
    }

    @Override
    public IntPredicate and(IntPredicate intPredicate) {
        return IntPredicateOps.and(this, intPredicate);
    }

    @Override
    public IntPredicate or(IntPredicate intPredicate) {
        return IntPredicateOps.or(this, intPredicate);
    }

    public IntPredicate negateIntPredicate() {
        return IntPredicateOps.negate(this);
    }

    @Override
    public boolean test(int n) {
        // The target must itself be an IntPredicate; no variant check applies.
        return IntPredicateOps.evaluate((IntPredicate)this.target, n);
    }

    @Override
    public LongPredicate and(LongPredicate longPredicate) {
        return LongPredicateOps.and(this, longPredicate);
    }

    @Override
    public LongPredicate or(LongPredicate longPredicate) {
        return LongPredicateOps.or(this, longPredicate);
    }

    public LongPredicate negateLongPredicate() {
        return LongPredicateOps.negate(this);
    }

    @Override
    public boolean test(long l) {
        // The target must itself be a LongPredicate; no variant check applies.
        return LongPredicateOps.evaluate((LongPredicate)this.target, l);
    }

    @Override
    public Predicate and(Predicate predicate) {
        // Composes with this adapter as the left predicate, so its test(Object) runs before the
        // given one.
        return PredicateOps.and(this, predicate);
    }

    @Override
    public Predicate or(Predicate predicate) {
        return PredicateOps.or(this, predicate);
    }

    @Override
    public Predicate negate() {
        return PredicateOps.negate(this);
    }

    @Override
    public boolean test(Object object) {
        // Unlike the other test overloads, this one passes the target to PredicateOps.evaluate
        // without a cast.
        return PredicateOps.evaluate(this.target, object);
    }
}
