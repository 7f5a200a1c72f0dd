/*
 * Checks PromotionsUtils' image check through a helper that builds an Image with a fixed URL, so
 * only the type name and the width and height vary between cases. Sizes of known types pass, while
 * a non-square thumbnail, a 320 by 300 banner, an unknown type name and an oversized logo fail.
 */
package com.quatador.mobile.ads.sponsoredmoments.promotions;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.quatador.mobile.ads.sponsoredmoments.promotions.model.Image;
import com.quatador.mobile.ads.sponsoredmoments.promotions.utils.PromotionsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The size rules a promotion's image must meet before a card shows it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PromotionsUtilsTest {

    /**
     * The Image constructor takes the URL, width, height and type name in that order, with width
     * and height as strings.
     */
    private static boolean valid(String name, String width, String height) {
        return PromotionsUtils.INSTANCE.isValidPromotionImageAsset(new Image("https://img.example/a.png", width, height, name));
    }

    @Test
    public void sizesInsideTheTypeRangeAreValidIncludingBothEnds() {
        assertTrue(valid("smallLogo", "55", "30"));
        assertTrue(valid("largeThumbnail", "250", "250"));
    }

    @Test
    public void thumbnailsMustBeSquareAndBannersWide() {
        // 60 wide by 70 high is not square; the 320 by 300 banner is rejected as well.
        assertFalse(valid("smallThumbnail", "60", "70"));
        assertFalse(valid("smallBanner", "320", "300"));
    }

    @Test
    public void unknownImageTypesAndOutOfRangeSizesAreRejected() {
        // "hero" is no known type, so even a square 100 by 100 image fails.
        assertFalse(valid("hero", "100", "100"));
        // The type is known here and only the width of 301 fails.
        assertFalse(valid("largeLogo", "301", "60"));
    }
}
