/*
 * Signs a user in before each test by adding an account with a Y cookie to AuthManager and
 * completing HomerunAccountManager's sign-in, with JsonHttpClientFactory routed to a local
 * NewsStandInServer; after each test the account is logged out, the routing turned off and the
 * server stopped. The test posts a like and an unlike through LikeHelper, checks that a quick
 * unlike then like sends nothing, and fetches a card list's like states. Every result lands in one
 * shared list, and await idles the main looper until enough have arrived.
 */
package com.yahoo.mobile.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.util.Base64;

import com.quatador.mobile.platform.phoenix.core.AuthManager;
import com.yahoo.mobile.client.android.newsabu.account.HomerunAccountManager;
import com.yahoo.mobile.client.android.newsabu.io.request.JsonHttpClientFactory;
import com.yahoo.mobile.common.callbacktask.Result;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.NewsStandInServer;

/** Likes: the signed-in user's like goes to the ratings server after a short wait [news stand-in]. */
@RunWith(RobolectricTestRunner.class)
public class LikeHelperTest {
    private NewsStandInServer server;
    /**
     * Every callback appends here, so indices follow the order in which results arrive.
     */
    private final List<Result<?>> results = new ArrayList<>();

    @Before
    public void signIn() throws Exception {
        server = NewsStandInServer.start(0, new JSONObject());
        JsonHttpClientFactory.MOCK_SERVER_PORT = server.getPort();
        JsonHttpClientFactory.setEnableMockableClient(true);
        Application app = RuntimeEnvironment.getApplication();
        // the account as the account SDK adds it after its sign-in, with a Y cookie
        String claims = new JSONObject().put("sub", "fan-guid").put("alias", "fan").toString();
        // The id token is three dot-separated parts, the middle one being the claims JSON in
        // URL-safe Base64 without padding or line wraps, so sub and alias can be read from it.
        String idToken = "e30." + Base64.encodeToString(claims.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING) + ".sig";
        Map<String, String> info = new HashMap<>();
        // The info map gives a lifetime in seconds and the cookies as a JSON array of name and
        // value objects.
        info.put("expires_in", "3600");
        info.put("cookies", new JSONArray().put(new JSONObject().put("name", "Y")
                .put("value", "u=fan; Domain=.news.example; Path=/")).toString());
        ((AuthManager) AuthManager.getInstance(app)).addAccount(idToken, "access", "refresh", info);
        HomerunAccountManager.getInstance().onSignInScreenResultOk("fan");
        // Idling runs the sign-in work posted to the main looper before isUserLoggedIn is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(HomerunAccountManager.getInstance().isUserLoggedIn());
    }

    @After
    public void signOut() {
        HomerunAccountManager.logoutAccount(HomerunAccountManager.getInstance());
        JsonHttpClientFactory.setEnableMockableClient(false);
        server.stop();
    }

    private void await(int count) throws InterruptedException {
        // Up to 400 rounds of 10 ms, about 4 seconds.
        for (int i = 0; i < 400 && results.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(count, results.size());
    }

    private LikeHelper.LikeState state(int index) {
        return (LikeHelper.LikeState) results.get(index).getData();
    }

    @Test
    public void aLikeIsPostedThenChangedAndAQuickUndoSendsNothing() throws Exception {
        // A story with count 5, not yet liked, is liked: the shown count goes to 6 at once, and
        // the server's answer brings rating id r1.
        LikeHelper.sendLikeRequest(new LikeHelper.LikeState("story-1", null, false, 5), true, results::add);
        assertEquals(6, LikeHelper.getLatestLikeRequest().count); // shown before the server answers
        await(1);
        LikeHelper.LikeState liked = state(0);
        assertTrue(liked.isLike);
        assertEquals(6, liked.count);
        assertEquals("r1", liked.ratingId);

        // unliked and liked again within the wait: the unlike is dropped, and the like matches what is kept
        LikeHelper.sendLikeRequest(liked, false, results::add);
        LikeHelper.sendLikeRequest(liked, true, results::add);
        assertTrue(LikeHelper.getLatestLikeRequest().isLike);
        // After the 1300 ms sleep and an idle, results still holding one entry shows that neither
        // the dropped unlike nor the matching like sent a request.
        Thread.sleep(1300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, results.size());

        LikeHelper.sendLikeRequest(liked, false, results::add);
        await(2);
        assertFalse(state(1).isLike);
        // Undoing the like takes the count from 6 back to 5.
        assertEquals(5, state(1).count);
        assertEquals("r1", state(1).ratingId); // the same rating, changed

        // the list of cards: the user's rating for a rated card, none for the other
        Map<String, Integer> counts = new HashMap<>();
        counts.put("story-1", 5);
        counts.put("story-2", 3);
        // Each card's like count goes in; story-1 carries the user's rating from above and story-2
        // has none, so its state keeps count 3 and a null rating id.
        LikeHelper.fetchCardStackListLikeState(counts, results::add);
        await(3);
        @SuppressWarnings("unchecked")
        Map<String, LikeHelper.LikeState> cards = (Map<String, LikeHelper.LikeState>) results.get(2).getData();
        assertEquals("r1", cards.get("story-1").ratingId);
        assertFalse(cards.get("story-1").isLike);
        assertNull(cards.get("story-2").ratingId);
        assertEquals(3, cards.get("story-2").count);
    }
}
