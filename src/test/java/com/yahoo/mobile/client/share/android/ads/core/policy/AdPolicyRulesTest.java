/*
 * Checks three ad policy helpers with values worked out by hand. A render policy builder merged
 * with another takes only the fields the other one set. A placement builder reads its rules from
 * the "_placement" entry of the map it is filled from. StringUtil picks a countdown template from
 * the time left and formats the remaining time with it.
 */
package com.yahoo.mobile.client.share.android.ads.core.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.res.Resources;

import com.yahoo.mobile.client.share.android.ads.AdUnitPlacementPolicy;
import com.yahoo.mobile.client.share.android.ads.core.util.StringUtil;
import com.yahoo.mobile.client.share.android.ads.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AdPolicyRulesTest {

    @Test
    public void mergingRenderPoliciesTakesOnlyTheFieldsTheOtherSet() {
        CPCStreamPhoneAdRenderPolicy.Builder theme = new CPCStreamPhoneAdRenderPolicy.Builder();
        theme.setBackgroundColor(0xFFFF0000);
        theme.setLearnMoreText("en", "Go");
        CPCStreamPhoneAdRenderPolicy.Builder base = new CPCStreamPhoneAdRenderPolicy.Builder();
        base.setBackgroundColor(0xFF00FF00);
        base.setTitleTextColor(0xFF0000FF);

        // The merge gives the background color to theme, whose field was set there. Base's title
        // color survives because theme left that field unset, and the icon, which neither builder
        // set, stays null.
        CPCStreamPhoneAdRenderPolicy policy = (CPCStreamPhoneAdRenderPolicy) base.merge(theme).build();

        assertEquals(0xFFFF0000, policy.getBackgroundColor());
        assertEquals(0xFF0000FF, policy.getTitleTextColor());
        assertEquals("Go", policy.getLearnMoreText("en"));
        assertNull(policy.getAdIcon());
    }

    @Test
    public void placementRulesComeFromThePlacementSection() {
        Map<String, Object> placement = new HashMap<>();
        placement.put("minPositionsFromTopForStream", 3);
        // The rules are nested under the "_placement" key, not placed at the top level of the map.
        AdUnitPlacementPolicy policy = (AdUnitPlacementPolicy) new AdUnitPlacementPolicy.Builder()
                .fill(Collections.singletonMap("_placement", placement)).build();

        assertEquals(3, policy.getMinDistanceFromTop());
        // After the fill, bit 2 of the base property mask is set.
        assertEquals(2, policy.getBasePropertyMask() & 2);
    }

    @Test
    public void countdownUsesTheLargestUnitLeftAndEndsAsExpired() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // The end time is 2 days, 1 hour and 30 seconds ahead: (49 × 3600 + 30) × 1000 =
        // 176,430,000 ms. The display below shows only days and hours, dropping the 30 s.
        long end = System.currentTimeMillis() + ((2 * 24 + 1) * 60 * 60 + 30) * 1000L;
        String template = StringUtil.getCountdownTimeTemplate(end, res);
        assertEquals(res.getString(R.string.ymad_flash_sale_days), template);
        assertEquals("Ends in 2d 1h", StringUtil.convertCountdownTimeToDisplay(end, res, template));

        // 90 s ahead is under an hour, so the minutes template is chosen.
        long soon = System.currentTimeMillis() + 90 * 1000L;
        assertEquals(res.getString(R.string.ymad_flash_sale_minutes), StringUtil.getCountdownTimeTemplate(soon, res));
        // A time already in the past gets the expiration template.
        assertEquals(res.getString(R.string.ymad_flash_sale_expiration),
                StringUtil.getCountdownTimeTemplate(System.currentTimeMillis() - 1, res));
    }
}
