/*
 * Runs the app's WebAPI against a new AppServer for each test, using the server's seed data. Each
 * test first signs in through api(), then makes calls whose results go into Reply objects that are
 * awaited on the main looper. The checks cover paging through the live list by update date,
 * keyword search, submitting a question with an image and fetching that image back, and the
 * server's refusals with their messages.
 */
package com.melbevel.italian.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.melbevel.italian.JSONUtil;
import com.melbevel.italian.ServerTest;
import com.melbevel.italian.data.types.QuestionListType;
import com.melbevel.italian.data.types.QuestionType;
import com.melbevel.italian.data.types.SortByType;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebAPITest extends ServerTest {
    private WebAPI api() {
        WebAPI api = app.mWebAPI;
        // The anonymous Reply calls signIn from its instance initializer and is then awaited;
        // later calls in the test reuse this same WebAPI instance.
        assertTrue(((Reply) new Reply() {{ api.signIn(app, this); }}).await().success);
        return api;
    }

    private Reply download(WebAPI api, DateTime endDate, Integer[] idsToTheEnd, String[] keywords) {
        Reply answer = new Reply();
        // Downloads the live list with category -1 and RECENT sort; null endDate and idsToTheEnd
        // ask for the first page, and keywords filter by text.
        api.downloadQuestions(app, QuestionListType.LIVE_QUESTIONS, QuestionType.UNKNOWN, -1, SortByType.RECENT, keywords,
                endDate, idsToTheEnd, null, null, null, null, true, answer);
        return answer.await();
    }

    private static List<String> titles(JSONObject response) {
        List<String> titles = new ArrayList<>();
        JSONArray questions = JSONUtil.getArray(response, "questions");
        for (int i = 0; i < questions.length(); i++) {
            titles.add(JSONUtil.getString(JSONUtil.getObject(questions, i), "title"));
        }
        return titles;
    }

    @Test
    public void signedInDownloadPagesTowardOlderQuestionsWithoutOthersPrivateOnes() {
        WebAPI api = api();
        Reply first = download(api, null, null, null);
        assertTrue(first.success);
        // The first page holds five questions, newest first, with hasMore set;
        // total_live_questions is 7, which matches these five plus the two on the second page.
        assertEquals(List.of("Lighting candles late", "Warming food on a hot plate", "Dairy after meat",
                "Chanukah candles at work", "Separating challah"), titles(first.response));
        assertTrue(JSONUtil.getBoolean(first.response, "hasMore", false));
        assertEquals(Integer.valueOf(7), JSONUtil.getInt(first.response, "total_live_questions"));
        // The first page also carries one notification.
        assertEquals(1, JSONUtil.getArray(first.response, "notifications").length());

        // The next page is requested with the oldest returned question's update time, parsed into
        // a DateTime by the DB, and its id; that question does not come back on the second page.
        JSONObject oldest = JSONUtil.getObject(JSONUtil.getArray(first.response, "questions"), 4);
        Reply second = download(api, app.mDb.getDateTimeInServerFormat(JSONUtil.getString(oldest, "updated_at")),
                new Integer[]{JSONUtil.getInt(oldest, "id")}, null);
        assertEquals(List.of("Immersing new dishes", "Washing before bread"), titles(second.response));
        assertFalse(JSONUtil.getBoolean(second.response, "hasMore", true));

        // A search for "challah" returns only the one matching question.
        assertEquals(List.of("Separating challah"), titles(download(api, null, null, new String[]{"challah"}).response));
    }

    @Test
    public void submittedQuestionWithAnImageComesBackInADownloadAndItsImageIsServed() throws Exception {
        WebAPI api = api();
        byte[] image = {1, 2, 3, 4, 5};
        Uri uri = Uri.parse("content://photos/1");
        // Five bytes are registered as the content of this URI, so the upload reads them through
        // the ContentResolver.
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(image));
        List<Object> images = new ArrayList<>();
        images.add(uri);

        Reply submitted = new Reply();
        api.submitQuestion(app, QuestionType.ITALIANO.value, true, false, "Eruv", "Is there an eruv here?", images, 4, submitted);
        submitted.await();
        assertTrue(submitted.success);
        // The reply carries the quoted question, here the one passed by number just before the
        // callback.
        assertEquals("Dairy after meat", JSONUtil.getString(JSONUtil.getObject(submitted.response, "quotedQuestion"), "title"));

        // The new question is first in the next download and comes back private.
        JSONObject newest = JSONUtil.getObject(JSONUtil.getArray(download(api, null, null, null).response, "questions"), 0);
        assertEquals("Eruv", JSONUtil.getString(newest, "title"));
        assertTrue(JSONUtil.getBoolean(newest, "is_private", false));
        // img_names holds the stored file name, and fetching it under the image root returns
        // exactly the bytes uploaded.
        String imageName = JSONUtil.getString(newest, "img_names");
        try (InputStream in = new URL(Config.serverImageRootPath + imageName).openStream()) {
            assertArrayEquals(image, in.readAllBytes());
        }
    }

    @Test
    public void editingAnotherUsersQuestionAndAskingPastTheRuleFailWithTheServersMessage() {
        WebAPI api = api();
        Reply edit = new Reply();
        // Question 2 belongs to another user, so the edit fails with HTTP 403 and the server's
        // message in the response body.
        api.editQuestion(app, 2, "Mine now", "x", 1, false, null, new ArrayList<>(), null, edit);
        edit.await();
        assertFalse(edit.success);
        assertEquals(403, edit.errorCode);
        assertTrue(JSONUtil.getString(edit.response, "message").startsWith("Only the person who asked"));

        // The signed-in user has three open questions in the seed: one more reaches the cap.
        Reply canAsk = new Reply();
        api.checkCanAsksQuestions(app, canAsk);
        assertTrue(canAsk.await().success);
        Reply third = new Reply();
        // Null image list and null quote are accepted; after this submission checkCanAsksQuestions
        // fails with a message asking the user to wait for an answer.
        api.submitQuestion(app, 3, false, false, "Third", "d", null, null, third);
        assertTrue(third.await().success);
        Reply refused = new Reply();
        api.checkCanAsksQuestions(app, refused);
        assertFalse(refused.await().success);
        assertTrue(JSONUtil.getString(refused.response, "message").contains("wait for an answer"));
    }
}
