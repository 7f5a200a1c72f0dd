/*
 * Robolectric tests of two content models read from JSON. Poll is filled by fillFromJson with its
 * question and ordered choices. WikiSearchResult is built from a "result" array and carried
 * through a Parcel the way a broadcast would carry it.
 */
package com.yahoo.mobile.client.android.newsabu.model.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PollAndWikiModelTest {

    @Test
    public void pollReadsItsQuestionAndChoicesFromJson() throws JSONException {
        Poll poll = new Poll();
        // The poll has state "active" and two choices. The first choice has an image and the
        // second has none. Choices keep their JSON order, so index 1 is the Coffee choice with 20
        // votes.
        poll.fillFromJson(new JSONObject("{\"id\":\"p1\",\"state\":\"active\",\"numberOfVotes\":30,"
                + "\"question\":{\"text\":\"Tea or coffee?\"},"
                + "\"choices\":[{\"id\":1,\"text\":\"Tea\",\"image\":\"t.png\",\"numberOfVotes\":10},"
                + "{\"id\":2,\"text\":\"Coffee\",\"numberOfVotes\":20}]}"));

        assertEquals("p1", poll.getUuid());
        assertEquals("Tea or coffee?", poll.getQuestionText());
        assertFalse(poll.isExpired());
        assertTrue(poll.isPKMode());
        PollChoice second = poll.getChoices().get(1);
        assertEquals(2, second.getId());
        assertEquals("Coffee", second.getText());
        assertEquals(20, second.getVotes());
        assertEquals("t.png", poll.getChoices().get(0).getImage());
    }

    @Test
    public void wikiCardsSurviveTheBroadcastParcelAndAResultWithoutItemsIsEmpty() throws JSONException {
        WikiSearchResult result = new WikiSearchResult(new JSONObject("{\"result\":[{\"query\":\"Taipei\","
                + "\"description\":\"capital\",\"wiki_url\":\"https://wiki.example/Taipei\","
                + "\"yahoo_url\":\"https://search.example/?p=Taipei\"}]}"));
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(result, 0);
        // The position must be rewound to 0 before reading, because the write leaves it at the end
        // of the data.
        parcel.setDataPosition(0);
        // Reading with WikiSearchResult's class loader lets the Parcel find that class's creator.
        // The object read back is newly built, so passing the asserts shows every field survived
        // the round trip.
        WikiSearchResult back = parcel.readParcelable(WikiSearchResult.class.getClassLoader());
        parcel.recycle();

        assertEquals(1, back.getListSize());
        WikiSearchResult.Item item = back.getItem(0);
        assertEquals("Taipei", item.getQuery());
        assertEquals("capital", item.getDescription());
        assertEquals("https://wiki.example/Taipei", item.getWikiUrl());
        assertEquals("https://search.example/?p=Taipei", item.getYahooUrl());

        // An empty "result" array gives a result with no items, which isEmpty() reports.
        assertTrue(new WikiSearchResult(new JSONObject("{\"result\":[]}")).isEmpty());
    }
}
