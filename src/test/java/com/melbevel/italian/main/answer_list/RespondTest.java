/*
 * Tests RespondActivity, the screen that posts an answer or follow-up, against the test server.
 * The respond helper signs in, starts the main activity so the question reaches the local
 * database, then builds RespondActivity directly with the QUESTION_ID extra. Images are attached
 * by registering PNG bytes under a content URI with the shadow content resolver and returning that
 * URI as the photo library's result, so the screen's own attach flow runs without a real picker.
 * Tests check the editor hint, when send is enabled, the stored answer, the question's status, and
 * the five-attachment limit.
 */
package com.melbevel.italian.main.answer_list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.melbevel.italian.JSONUtil;
import com.melbevel.italian.R;
import com.melbevel.italian.ServerTest;
import com.melbevel.italian.data.model.Answer;
import com.melbevel.italian.data.types.QuestionListType;
import com.melbevel.italian.data.types.QuestionStatus;
import com.melbevel.italian.data.types.QuestionType;
import com.melbevel.italian.data.types.SortByType;
import com.melbevel.italian.main.MainTabBarActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RespondTest extends ServerTest {
    /** Starts the app as the given user, then the respond screen for the question. */
    private RespondActivity respond(int userId, int questionId) {
        server.signInAs(userId);
        server.pageSize = 20;
        MainTabBarActivity main = Robolectric.buildActivity(MainTabBarActivity.class).setup().get();
        // Waits until the question is stored locally before RespondActivity is started with its
        // id.
        await(() -> app.mDb.getQuestionById(questionId) != null);
        Intent intent = new Intent(main, RespondActivity.class).putExtra(RespondActivity.QUESTION_ID, questionId);
        return Robolectric.buildActivity(RespondActivity.class, intent).setup().get();
    }

    private static RecyclerView rows(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // measure(0, 0) passes UNSPECIFIED specs of size 0. The layout to 1080 by 10000 then makes
        // the rows attach as children.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 10000);
        return list;
    }

    private static EditText editor(Activity activity) {
        // The detail editor is one of the RecyclerView rows, so each call lays the list out again
        // before searching it.
        return rows(activity).findViewById(R.id.detailET);
    }

    /**
     * The n in the URI keeps each image's URI distinct across repeated calls. The supplier returns
     * a new stream on each read, so the bytes can be opened more than once.
     */
    private static void addLibraryImage(RespondActivity activity, int n) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://photos/" + n);
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png.toByteArray()));
        // The add button opens the options sheet, and choosing the photo library starts a picker
        // for a result. receiveResult then delivers the URI as if the user had picked it.
        rows(activity).findViewById(R.id.addImageBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.photoLibraryLL).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
    }

    private static int attachmentRows(RespondActivity activity) {
        RecyclerView list = rows(activity);
        int count = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only attached AttachmentCell holders are counted, which is why the rows are laid out
            // first.
            if (list.getChildViewHolder(list.getChildAt(i)) instanceof RespondRecyclerViewAdapter.AttachmentCell) count++;
        }
        return count;
    }

    @Test
    public void aRabbisAnswerWithAnImageIsStoredAndTakesTheQuestionOutOfTheLiveList() {
        RespondActivity respond = respond(4, 6);
        // The editor hint for this user on question 6 is "Answer". The asker in the next test sees
        // a different hint.
        assertEquals("Answer", editor(respond).getHint().toString());
        editor(respond).setText("Take challah from 1.2 kg of flour.");
        addLibraryImage(respond, 1);
        assertEquals(1, attachmentRows(respond));

        respond.findViewById(R.id.sendButton).performClick();
        // Sending finishes the activity with RESULT_OK once the post has completed.
        await(respond::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(respond).getResultCode());
        // The stored answer is read straight from Realm as the first Answer with question_id 6. It
        // must carry the text, one image name and the sending user as poster.
        Answer answer = app.mDb.mRealm.where(Answer.class).equalTo("question_id", 6).findFirst();
        assertEquals("Take challah from 1.2 kg of flour.", answer.detail);
        assertEquals(1, answer.getImgNamesArray().size());
        assertEquals("Rav Yosef Amar", answer.poster.name);

        // The live list's next download reports the question archived.
        assertEquals(QuestionStatus.ARCHIVED, app.mDb.getQuestionById(6).getStatus());
        Reply download = new Reply();
        // A fresh live-list download is made through the web API. The Reply collects the response,
        // and await blocks until it arrives.
        app.mWebAPI.downloadQuestions(app, QuestionListType.LIVE_QUESTIONS, QuestionType.UNKNOWN, -1, SortByType.RECENT, null,
                null, null, null, null, null, null, true, download);
        download.await();
        // archivedIds is read as a string and searched for "6".
        assertTrue(JSONUtil.getString(JSONUtil.getObject(download.response, "updatedQuestionIds"), "archivedIds").contains("6"));
    }

    @Test
    public void theAskersFollowUpHasItsHintAndSendNeedsText() {
        RespondActivity respond = respond(1, 1);
        assertEquals("Your response", editor(respond).getHint().toString());
        assertFalse(respond.findViewById(R.id.sendButton).isEnabled());
        // Text that is only spaces keeps send disabled, the same as an empty editor.
        editor(respond).setText("   ");
        assertFalse(respond.findViewById(R.id.sendButton).isEnabled());
        editor(respond).setText("Thank you, and if it was after dark?");
        assertTrue(respond.findViewById(R.id.sendButton).isEnabled());

        respond.findViewById(R.id.sendButton).performClick();
        await(respond::isFinishing);
        // After the asker's follow-up the question stays LIVE, unlike after the answer sent in the
        // first test.
        assertEquals(QuestionStatus.LIVE, app.mDb.getQuestionById(1).getStatus());
    }

    @Test
    public void anAttachmentIsDeletedAfterConfirmingAndASixthCantBeAdded() {
        RespondActivity respond = respond(1, 1);
        // Five images are added, with distinct URIs 0 to 4.
        for (int i = 0; i < 5; i++) {
            addLibraryImage(respond, i);
        }
        assertEquals(5, attachmentRows(respond));
        // With five attachments the add button is disabled.
        assertFalse(rows(respond).findViewById(R.id.addImageBtn).isEnabled());
        // Resetting the dialog record means the null check below shows that userClicksAddImage
        // opened no sheet at all.
        ShadowDialog.reset();
        respond.userClicksAddImage();
        assertNull(ShadowDialog.getLatestDialog());

        RecyclerView list = rows(respond);
        RespondRecyclerViewAdapter.AttachmentCell first = null;
        // Scans the attached rows for the first attachment cell. The loop assumes one exists among
        // the children, which the count of 5 above supports.
        for (int i = 0; first == null; i++) {
            RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
            if (holder instanceof RespondRecyclerViewAdapter.AttachmentCell) first = (RespondRecyclerViewAdapter.AttachmentCell) holder;
        }
        first.rootView.findViewById(R.id.deleteImgButton).performClick();
        // Deletion only happens after the confirmation's positive button. Idling the main looper
        // briefly lets the removal and the button update run before the counts are checked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        assertEquals(4, attachmentRows(respond));
        assertTrue(rows(respond).findViewById(R.id.addImageBtn).isEnabled());
    }
}
