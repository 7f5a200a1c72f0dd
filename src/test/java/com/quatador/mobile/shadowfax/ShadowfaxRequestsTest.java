package com.quatador.mobile.shadowfax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShadowfaxRequestsTest {

    @Test
    public void associateRequestTakesTheUserOnlyOnce() throws Exception {
        AssociateRequest.Builder builder = new AssociateRequest.Builder()
                .setAccessTokenAndACookiesForAuth("news", "token", Collections.emptyList(), "add");
        try {
            builder.setUserInformationWithoutAuth("email", "a@b.example", "add");
            fail("a second user must be refused");
        } catch (UserInformationAlreadySetException expected) {
            // the first user stays
        }
        builder.build();
    }

    @Test
    public void subscriptionsSkipEntriesWithoutATag() throws Exception {
        List<Subscription> subscriptions = Subscription.fromJSONArray(new JSONArray(
                "[{\"tag\":\"breaking\"},{\"attributes\":{}},{\"tag\":\"sports\",\"attributes\":{\"lang\":\"en\"}}]"));
        assertEquals(2, subscriptions.size());
        assertEquals("breaking", subscriptions.get(0).getTag());
        assertNull(subscriptions.get(0).getAttributes());
        assertEquals("en", subscriptions.get(1).getAttributes().getString("lang"));
    }
}
