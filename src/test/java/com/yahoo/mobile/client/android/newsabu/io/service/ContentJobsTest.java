/*
 * Drives the stream controller's content jobs end to end. Each test asks the controller for
 * something, and run or runService picks up the service intent it started, runs the processor
 * service on it and returns the single success or failure broadcast. Results are read from the
 * broadcast's extras by key or, for jobs that store their data, from the content provider. Some
 * tests change shared state first: the account, the category manager singleton, or the server
 * itself, which one test restarts on a new port with edited data.
 */
package com.yahoo.mobile.client.android.newsabu.io.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.yahoo.mobile.client.android.newsabu.io.factory.ContentProviderFactory;
import com.yahoo.mobile.client.android.newsabu.io.factory.StreamControllerFactory;
import com.yahoo.mobile.client.android.newsabu.io.controller.StreamController;
import com.yahoo.mobile.client.android.newsabu.model.WidgetGroup;
import com.yahoo.mobile.client.android.newsabu.model.cardnews.CardStack;
import com.yahoo.mobile.client.android.newsabu.model.cardnews.CardStackList;
import com.yahoo.mobile.client.android.newsabu.model.cardnews.Quote;
import com.yahoo.mobile.client.android.newsabu.model.WidgetItem;
import com.yahoo.mobile.client.android.newsabu.model.content.BatchedContents;
import com.yahoo.mobile.client.android.newsabu.model.content.Category;
import com.yahoo.mobile.client.android.newsabu.model.content.Content;
import com.yahoo.mobile.client.android.newsabu.model.smartcontent.Questionnaire;
import com.yahoo.mobile.client.android.newsabu.model.smartcontent.QuestionnaireList;
import com.yahoo.mobile.client.android.newsabu.model.smartcontent.QuestionnaireStats;
import com.yahoo.mobile.client.android.newsabu.model.smartcontent.ValidatePoll;
import com.yahoo.mobile.client.android.newsabu.io.processor.SmartContentProcessor;
import com.yahoo.mobile.client.android.newsabu.provider.StreamProviderHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import server.NewsStandInServer;

/** The controller's content jobs: lists by alias, provider and tag, relevant news, smart top and widgets, slots. */
@RunWith(RobolectricTestRunner.class)
public class ContentJobsTest extends ProcessorServiceJobs {
    /**
     * Request actions are built from this prefix, and their broadcasts append _SUCCESS or _FAILURE
     * to the request action.
     */
    private static final String PREFIX = "com.yahoo.mobile.client.android.newstw.action.";

    /**
     * Reduces contents to their uuids in order, so that assertions compare ordered id lists.
     */
    private static List<String> uuids(List<Content> contents) {
        List<String> ids = new ArrayList<>();
        for (Content content : contents) {
            ids.add(content.getUuid());
        }
        return ids;
    }

    /**
     * Relies on the rule that an answer is the request action plus a suffix, because runService
     * uses the first answer to skip unrelated started services.
     */
    private Intent run(String action) throws InterruptedException {
        return runService(action + "_SUCCESS", action + "_FAILURE");
    }

    @Test
    public void contentsComeByAliasProviderAndTag() throws Exception {
        StreamController controller = StreamControllerFactory.getStreamController();
        // The controller call only records a started service intent, and nothing is fetched until
        // run builds the service and starts it with that intent.
        controller.fetchContentByAlias("story", "bridge-reopens");
        Intent answer = run(PREFIX + "ACTION_FETCH_CONTENT_BY_ALIAS");
        assertEquals(PREFIX + "ACTION_FETCH_CONTENT_BY_ALIAS_SUCCESS", answer.getAction());
        assertEquals(List.of("a-top-1"), uuids(answer.<Content>getParcelableArrayListExtra("key_content")));

        controller.fetchProviderContents("p-sport", 0);
        answer = run(PREFIX + "ACTION_FETCH_PROVIDER_CONTENTS");
        BatchedContents provider = answer.getParcelableExtra("key_content");
        assertEquals(List.of("a-sport-1", "a-sport-2"), uuids(provider.getContents()));

        controller.fetchTagContents("transport", 1);
        answer = run(PREFIX + "ACTION_FETCH_TAG_CONTENTS");
        BatchedContents tagged = answer.getParcelableExtra("key_content");
        // With offset 1 the tag page holds two articles, and the offset comes back in key_offset
        // so that the caller can place the page.
        assertEquals(List.of("a-top-4", "a-sport-2"), uuids(tagged.getContents()));
        assertEquals(1, answer.getIntExtra("key_offset", -1));

        // an unknown alias finds nothing: a failure, not an empty success
        controller.fetchContentByAlias("story", "no-such-alias");
        assertEquals(PREFIX + "ACTION_FETCH_CONTENT_BY_ALIAS_FAILURE", run(PREFIX + "ACTION_FETCH_CONTENT_BY_ALIAS").getAction());
    }

    /** A card stack comes with its cards by id (one without cards is a failure); the stack list pages a tag's stacks, newest first. */
    @Test
    public void cardStackAndTheCardStackListOfATag() throws Exception {
        StreamController controller = StreamControllerFactory.getStreamController();
        controller.fetchCardNews("cs-bridge");
        Intent answer = run(PREFIX + "ACTION_FETCH_CARD_NEWS");
        assertEquals(PREFIX + "ACTION_FETCH_CARD_NEWS_SUCCESS", answer.getAction());
        CardStack stack = answer.getParcelableExtra("key_data");
        assertEquals("The bridge in five cards", stack.getTitle());
        // getCard(1) is the second card and is cast to Quote, so the order of the cards in the
        // stack is part of what the test expects.
        assertEquals("Traffic will ease.", ((Quote) stack.getCard(1)).getQuote());

        controller.fetchCardNews("cs-rail");
        answer = run(PREFIX + "ACTION_FETCH_CARD_NEWS");
        assertEquals(PREFIX + "ACTION_FETCH_CARD_NEWS_FAILURE", answer.getAction());
        // The failure still names the stack id it was for, so a listener can match the failure to
        // its request.
        assertEquals("cs-rail", answer.getStringExtra("key_content_uuid"));

        // The arguments are the start, the tag, a flag and the sort field.
        controller.fetchCardNewsList(0, "transport", true, "create_time");
        answer = run(PREFIX + "ACTION_FETCH_CARD_NEWS_LIST");
        assertEquals(PREFIX + "ACTION_FETCH_CARD_NEWS_LIST_SUCCESS", answer.getAction());
        CardStackList list = answer.getParcelableExtra("key_data");
        assertEquals(2, list.getCount());
        assertEquals("cs-bridge", list.getCard(0).getId());
        assertEquals("cs-rail", list.getCard(1).getId());
    }

    /** A stack list page whose card_stacks hold a null entry keeps the other stacks: the entry is skipped. */
    @Test
    public void aNullEntryInTheCardStackListIsSkipped() throws Exception {
        // Takes the first real stack from the default data file, so the built page differs from
        // real data only by the added null entry.
        JSONObject stack = new JSONObject(new String(Files.readAllBytes(new File(NewsStandInServer.DEFAULT_DATA).toPath()),
                java.nio.charset.StandardCharsets.UTF_8)).getJSONArray("card_stacks").getJSONObject(0);
        JSONObject page = new JSONObject().put("start", 0).put("count", 2).put("total", 2)
                .put("card_stacks", new org.json.JSONArray().put(JSONObject.NULL).put(stack));
        CardStackList list = new CardStackList();
        // The page is wrapped in the cardstacks.result array that fillFromJson reads. Count and
        // total say 2, yet the list keeps one stack, so its size comes from the non-null entries
        // and not from count.
        list.fillFromJson(new JSONObject().put("cardstacks", new JSONObject().put("result", new org.json.JSONArray().put(page))));
        assertEquals(1, list.getCardStacks().size());
        assertEquals(stack.getString("id"), list.getCard(0).getId());
    }

    /** Questionnaires: their categories, the active quizzes, one quiz with its questions and results, its answer counts. */
    @Test
    public void questionnairesTheirCategoriesListAndStats() throws Exception {
        StreamController controller = StreamControllerFactory.getStreamController();
        // The first argument is a request id. Every smart content job answers on
        // ACTION_REQUEST_SMART_CONTENT, so requests are told apart by this id, which comes back in
        // key_request_id, as checked for request 2.
        controller.fetchQuestionnaireCategoryList(1);
        Intent answer = run(PREFIX + "ACTION_REQUEST_SMART_CONTENT");
        assertEquals(List.of("travel", "sport"), answer.getStringArrayListExtra("key_data"));

        // Asks for quiz-type questionnaires only, and a total of 1 shows that the filter leaves
        // just q-coast.
        controller.fetchQuestionnaireList(2, new int[]{QuestionnaireList.Item.TYPE_QUIZ}, null, 0, true);
        answer = run(PREFIX + "ACTION_REQUEST_SMART_CONTENT");
        assertEquals(2, answer.getIntExtra("key_request_id", -1));
        QuestionnaireList list = answer.getParcelableExtra("key_data");
        assertEquals(1, list.getTotal());
        assertEquals("q-coast", list.getList().get(0).getId());

        controller.fetchQuestionnaire(3, "q-coast");
        Questionnaire quiz = run(PREFIX + "ACTION_REQUEST_SMART_CONTENT").getParcelableExtra("key_data");
        assertEquals(2, quiz.getQuestionList().get(0).getOptions().size());
        // A total score of 1 maps to the result titled Coast expert.
        assertEquals("Coast expert", quiz.getResultByTotalScore(1f).getTitle());

        controller.fetchQuestionnaireStats(4, "q-coast");
        QuestionnaireStats stats = run(PREFIX + "ACTION_REQUEST_SMART_CONTENT").getParcelableExtra("key_data");
        assertEquals(4, stats.getParticipantCount());
        // Before this test answers anything, 3 of the 4 participants chose o1 for q1.
        assertEquals(3, stats.getQuestionOptionCount("q1", "o1"));

        // An unknown quiz id gives a failure broadcast, not a success with empty data.
        controller.fetchQuestionnaire(5, "no-such-quiz");
        assertEquals(PREFIX + "ACTION_REQUEST_SMART_CONTENT_FAILURE", run(PREFIX + "ACTION_REQUEST_SMART_CONTENT").getAction());
    }

    /** A user's answer is counted into the quiz's stats once; after it the poll check no longer lets that user vote. */
    @Test
    public void anAnswerIsCountedOnceAndEndsTheUsersValidPoll() throws Exception {
        // a signed-out user (another test's sign-in outlives it) answers under the B cookie, which the cookie
        // provider hands on a little after the start
        com.yahoo.mobile.client.android.newsabu.account.HomerunAccountManager.setAccount(
                com.yahoo.mobile.client.android.newsabu.account.HomerunAccountManager.getInstance(), null);
        // The cookie arrives asynchronously, so the loop polls up to 250 times at 20 ms, about 5
        // s, until getTelveVel is non-null, idling the main looper each time so that posted work
        // can run.
        com.yahoo.mobile.client.android.newsabu.account.ICookieManager cookies =
                com.yahoo.mobile.client.android.newsabu.account.HomerunAccountManager.getInstance().getCookieManager();
        for (int i = 0; i < 250 && cookies.getTelveVel() == null; i++) {
            Thread.sleep(20);
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
        }
        // The poll check is started by hand with its request type and questionnaire id, and run
        // finds it among the started services like a controller-started intent.
        Intent validate = new Intent(app, ProcessorService.class).setAction(ProcessorService.ACTION_REQUEST_SMART_CONTENT)
                .putExtra("key_request_type", SmartContentProcessor.REQ_VALIDATE_POLL).putExtra("key_questionnaire_id", "q-coast");
        app.startService(validate);
        // Before any answer, the signed-out user may still vote on q-coast.
        assertTrue(run(PREFIX + "ACTION_REQUEST_SMART_CONTENT").<ValidatePoll>getParcelableExtra("key_data").isValid());

        StreamController controller = StreamControllerFactory.getStreamController();
        // The answer is a JSON map from question id to chosen option ids. Choosing o2 for q1
        // raises the participants from 4 to 5 and o2's count to 2, so o2 had 1 vote before.
        controller.answerQuestionnaire(6, "q-coast", "r2", "{\"q1\":[\"o2\"]}", QuestionnaireList.Item.TYPE_QUIZ, 0);
        assertEquals(PREFIX + "ACTION_REQUEST_SMART_CONTENT_SUCCESS", run(PREFIX + "ACTION_REQUEST_SMART_CONTENT").getAction());
        controller.fetchQuestionnaireStats(7, "q-coast");
        QuestionnaireStats stats = run(PREFIX + "ACTION_REQUEST_SMART_CONTENT").getParcelableExtra("key_data");
        assertEquals(5, stats.getParticipantCount());
        assertEquals(2, stats.getQuestionOptionCount("q1", "o2"));

        // The same intent repeats the poll check for the same user after the answer, and it now
        // reports not valid.
        app.startService(validate);
        ValidatePoll again = run(PREFIX + "ACTION_REQUEST_SMART_CONTENT").getParcelableExtra("key_data");
        assertFalse(again.isValid());
        // A second answer from the same user gets a failure broadcast. The answer map is empty
        // here, so the test asserts only that the repeat does not succeed.
        controller.answerQuestionnaire(8, "q-coast", "r2", "{}", QuestionnaireList.Item.TYPE_QUIZ, 0);
        assertEquals(PREFIX + "ACTION_REQUEST_SMART_CONTENT_FAILURE", run(PREFIX + "ACTION_REQUEST_SMART_CONTENT").getAction());
    }

    @Test
    public void relevantNewsAndViewAlsoViewOfAnArticle() throws Exception {
        // One broadcast carries both the relevant list and the viewed-also list, under separate
        // keys.
        StreamControllerFactory.getStreamController().fetchRelevantNews("a-top-1", "story", "topstories", 7L);
        Intent answer = runService(ProcessorService.ACTION_FETCH_RELEVANT_NEWS_SUCCESS,
                ProcessorService.ACTION_FETCH_RELEVANT_NEWS_FAILURE);

        assertEquals(ProcessorService.ACTION_FETCH_RELEVANT_NEWS_SUCCESS, answer.getAction());
        BatchedContents relevant = answer.getParcelableExtra(ProcessorService.KEY_CONTENT);
        assertEquals(List.of("a-top-4", "a-sport-2"), uuids(relevant.getContents()));
        BatchedContents alsoViewed = answer.getParcelableExtra(ProcessorService.KEY_VAV_CONTENT);
        // The viewed-also list holds four articles and leaves out a-top-1, the article asked
        // about.
        assertEquals(List.of("a-top-2", "a-top-3", "a-top-4", "a-top-5"), uuids(alsoViewed.getContents()));
    }

    @Test
    public void streamRelatedStoresSmartTopAndWidgetsOfTheCategory() throws Exception {
        Category category = new Category();
        category.setId("topstories");
        // This job stores its data rather than broadcasting it, so after the success broadcast the
        // checks read the smart top contents and widgets from the content provider.
        StreamControllerFactory.getStreamController().fetchStreamRelated(category);
        Intent answer = run(PREFIX + "ACTION_FETCH_STREAM_RELATED");

        assertEquals(PREFIX + "ACTION_FETCH_STREAM_RELATED_SUCCESS", answer.getAction());
        StreamProviderHelper cache = ContentProviderFactory.getContentProvider();
        assertEquals(List.of("a-top-1"), uuids(cache.getSmartTopContents("topstories")));
        // Widgets are stored per category and position, and middle is the position that holds
        // w-sport-picks.
        ArrayList<WidgetItem> middle = cache.getWidgets("topstories", "middle");
        assertEquals(1, middle.size());
        assertEquals("w-sport-picks", middle.get(0).getId());
    }

    @Test
    public void theHomeTabsFollowSlotIsStoredAsTheFollowFeed() throws Exception {
        // the slot as the config server's widget group names it
        com.yahoo.mobile.common.util.NewsCategoryManager.instance = null;
        // Clearing the singleton makes getInstance build a fresh manager, and the forced fetch
        // leaves the hometab_vertical group in the provider. The await waits for the one callback.
        List<Integer> fetched = new ArrayList<>();
        com.yahoo.mobile.common.util.NewsCategoryManager.getInstance(app).fetchCategories(true, (list, type) -> fetched.add(type));
        await(fetched);
        // The first slot of that group is the one whose result is stored as the follow feed.
        WidgetGroup.Slot slot = ContentProviderFactory.getContentProvider().getWidgetGroupById("hometab_vertical").getSlots().get(0);
        StreamControllerFactory.getStreamController().fetchWidgetSlot(slot);
        Intent answer = run(PREFIX + "ACTION_FETCH_WIDGET_SLOT");

        assertEquals(PREFIX + "ACTION_FETCH_WIDGET_SLOT_SUCCESS", answer.getAction());
        // a user who follows nothing yet: the tags to follow
        assertEquals("Transport", ContentProviderFactory.getContentProvider().getMyFollowFeed().getRecommendedTags().getItem(0).getTerm());

        // any other slot has no result type: a failure
        StreamControllerFactory.getStreamController().fetchWidgetSlot(
                new WidgetGroup.Slot("weather", "/v2/newsfeed/stream/sports", "content"));
        assertEquals(PREFIX + "ACTION_FETCH_WIDGET_SLOT_FAILURE", run(PREFIX + "ACTION_FETCH_WIDGET_SLOT").getAction());
    }

    @Test
    public void pollVotesAreCountedPerChoice() throws Exception {
        // Votes come back as an int array under KEY_CONTENT_IDS, one count per choice in order: 2
        // for the first choice and 1 for the second.
        StreamControllerFactory.getStreamController().fetchPollVotes("poll-1");
        Intent answer = runService(ProcessorService.ACTION_FETCH_POLL_VOTES_SUCCESS,
                ProcessorService.ACTION_FETCH_POLL_VOTES_FAILURE);
        assertArrayEquals(new int[] {2, 1}, answer.getIntArrayExtra(ProcessorService.KEY_CONTENT_IDS));
    }

    @Test
    public void hostedContentIsFetchedOnlyForAHostedLink() throws Exception {
        // Gives the first article a hosted link and restarts the server with this data. Port 0
        // picks a free port, so the client's port must be updated to the new one.
        JSONObject data = new JSONObject(new String(Files.readAllBytes(new File(NewsStandInServer.DEFAULT_DATA).toPath())));
        data.getJSONArray("articles").getJSONObject(0).put("link", "https://news.yahoo.com/bridge-reopens.html");
        server.stop();
        server = NewsStandInServer.start(0, data);
        com.yahoo.mobile.client.android.newsabu.io.request.JsonHttpClientFactory.MOCK_SERVER_PORT = server.getPort();

        // The requested link carries a ref query that the stored link lacks, yet it still finds
        // a-top-1.
        StreamControllerFactory.getStreamController().fetchHostedContent("https://news.yahoo.com/bridge-reopens.html?ref=x");
        Intent answer = run(PREFIX + "ACTION_FETCH_HOSTED_CONTENT");
        assertEquals(PREFIX + "ACTION_FETCH_HOSTED_CONTENT_SUCCESS", answer.getAction());
        assertEquals("a-top-1", answer.<Content>getParcelableExtra("key_content").getUuid());

        // a link off the hosted domains is not asked for
        StreamControllerFactory.getStreamController().fetchHostedContent("https://news.example/coast-rain");
        answer = run(PREFIX + "ACTION_FETCH_HOSTED_CONTENT");
        assertEquals(PREFIX + "ACTION_FETCH_HOSTED_CONTENT_FAILURE", answer.getAction());
        // The failure carries the requested link back under key_content_link.
        assertTrue(answer.getStringExtra("key_content_link").endsWith("coast-rain"));
    }

    /** A hosted link whose path holds a lone percent sign is still answered, with a failure. */
    @Test
    public void aHostedLinkWithALonePercentSignIsAnsweredWithAFailure() throws Exception {
        // This percent sign is not a valid escape. runService asserts that exactly one broadcast
        // arrives, so the job must still answer, here with a failure.
        StreamControllerFactory.getStreamController().fetchHostedContent("https://news.yahoo.com/prices-up-5%-in-march.html");
        Intent answer = run(PREFIX + "ACTION_FETCH_HOSTED_CONTENT");
        assertEquals(PREFIX + "ACTION_FETCH_HOSTED_CONTENT_FAILURE", answer.getAction());
    }
}
