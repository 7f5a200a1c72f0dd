/*
 * Tests the ViewFinder property delegate with FragmentLifecycleViewReferenceFactory. The lookup
 * lambda runs against the fragment's current view, its result is reused while that view lives, and
 * it runs again after a detach and attach destroy the view and build a new one. LabelFragment's
 * root is the TextView itself, so the found label is expected to be the same object as
 * requireView().
 */
package com.yahoo.mobile.client.android.libs.planeswalker

import android.os.Bundle
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.yahoo.mobile.client.android.libs.planeswalker.viewfinder.FragmentLifecycleViewReferenceFactory
import com.yahoo.mobile.client.android.libs.planeswalker.viewfinder.ViewFinder
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A view found through a fragment's ViewFinder is kept until the fragment's view is destroyed. */
@RunWith(RobolectricTestRunner::class)
class ViewFinderTest {
    class LabelFragment : Fragment() {
        /**
         * The lookup calls requireView, so the first read after each new view is created must
         * happen while that view exists.
         */
        val label: TextView by ViewFinder(FragmentLifecycleViewReferenceFactory(this)) {
            requireView().findViewById(LABEL_ID)
        }

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            TextView(inflater.context).apply { id = LABEL_ID }
    }

    @Test
    fun keepsTheViewUntilTheFragmentViewIsDestroyed() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val fragment = LabelFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val first = fragment.label
        assertSame(fragment.requireView(), first)
        // A second read returns the same instance, so the lookup result is reused rather than
        // being a new view.
        assertSame(first, fragment.label)

        // each new view of the fragment is found again
        var previous = first
        repeat(2) {
            // Detach destroys the fragment's view and attach creates a new one, and commitNow runs
            // each of these synchronously.
            activity.supportFragmentManager.beginTransaction().detach(fragment).commitNow()
            activity.supportFragmentManager.beginTransaction().attach(fragment).commitNow()
            // Pending main-thread work is run before the property is read against the new view.
            shadowOf(Looper.getMainLooper()).idle()
            // Two rounds show that the reference is refreshed for every new view, not only the
            // first one.
            assertNotSame(previous, fragment.label)
            assertSame(fragment.requireView(), fragment.label)
            previous = fragment.label
        }
    }

    companion object {
        /**
         * The id is fixed in code because the fragment builds its view without a layout resource.
         */
        const val LABEL_ID = 0x7f7f0001
    }
}
