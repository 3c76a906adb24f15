/*
 * Tests the ask and edit question screen against the test server, opening it the way the app does.
 * The helper clicks the main activity's Ask button and builds AskEditQuestionActivity from the
 * intent started for a result. JUnit runs each test on a new instance, so the main activity is
 * created at most once per test. A second openAsk in the same test reuses it and sees drafts and
 * server state left behind. askController holds the latest ask screen so a test can recreate it,
 * and the other helpers type text, open the image sheet, confirm dialogs and count image rows.
 */
package com.melbevel.italian.main.ask_edit_question;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melbevel.italian.R;
import com.melbevel.italian.ServerTest;
import com.melbevel.italian.data.Config;
import com.melbevel.italian.data.model.Question;
import com.melbevel.italian.main.MainTabBarActivity;
import com.melbevel.italian.main.question_list.LiveQuestionListFragment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AskEditQuestionTest extends ServerTest {
    /**
     * Kept so a test can pause and resume the main activity around a delivered result.
     */
    private ActivityController<MainTabBarActivity> mainController;
    private MainTabBarActivity main;
    /**
     * Replaced by each openAsk call, so it always controls the most recent ask screen.
     */
    private ActivityController<AskEditQuestionActivity> askController;

    /** Starts the app, waits for its first download, and opens the ask screen from the Ask button. */
    private AskEditQuestionActivity openAsk(String extra, int id) {
        if (main == null) {
            mainController = Robolectric.buildActivity(MainTabBarActivity.class).setup();
            main = mainController.get();
            // Waits until the live list fragment is attached, is not downloading, and has at least
            // one question. Only then is the main screen in a steady state for clicking Ask.
            await(() -> list() != null && !list().mListProcessor.mIsDownloading && !list().mListProcessor.mQuestions.isEmpty());
        }
        main.findViewById(R.id.askButton).performClick();
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        // The test adds the quote or edit extra to the intent the Ask button produced, so the
        // screen opens in that mode with the given question id.
        if (extra != null) {
            intent.putExtra(extra, id);
        }
        askController = Robolectric.buildActivity(AskEditQuestionActivity.class, intent).setup();
        await(() -> true);
        return askController.get();
    }

    private LiveQuestionListFragment list() {
        // Returns null until a fragment is in fragmentContainer. The cast assumes that fragment is
        // the live question list.
        return (LiveQuestionListFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A 40 by 30 PNG. Its exact bytes are later compared with what the server serves back.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** The image options sheet, then one of its two choices. */
    private static void chooseImageSource(Activity activity, int choice) {
        // The choice is photoLibraryLL or cameraButtonLL. Idling 300 ms lets the options sheet
        // show before the latest dialog is read.
        activity.findViewById(R.id.addImageBtn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
    }

    /** Says yes to the confirmation that is showing. */
    private static void confirm() {
        // After the positive button, the main looper is idled so that work posted by the
        // confirmation runs before the next assertion.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Only direct children of the container that are ImageRowView are counted, so the text fields
     * and other rows are skipped. The tests read the first image row at child index 3.
     */
    private static int imageRows(Activity activity) {
        LinearLayout container = activity.findViewById(R.id.container);
        int rows = 0;
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof ImageRowView) rows++;
        }
        return rows;
    }

    @Test
    public void askingAPrivateQuestionWithALibraryImageSendsItAndShowsItAtTheTop() throws Exception {
        AskEditQuestionActivity ask = openAsk(null, 0);
        type(ask, R.id.titleET, "Eruv");
        type(ask, R.id.detailET, "Is there an eruv in our town?");
        ask.findViewById(R.id.visibilitySCPrivate).performClick();
        assertTrue(ask.findViewById(R.id.visibilitySCPrivate).isSelected());

        byte[] image = png();
        Uri uri = Uri.parse("content://photos/eruv");
        shadowOf(ask.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(image));
        chooseImageSource(ask, R.id.photoLibraryLL);
        Intent picker = shadowOf(ask).getNextStartedActivityForResult().intent;
        // The library choice must start a GET_CONTENT picker, and its result carries the
        // registered URI back as data.
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(ask).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
        assertEquals(1, imageRows(ask));

        // Turning the device keeps the picked image.
        ask = askController.recreate().get();
        await(() -> true);
        assertEquals(1, imageRows(ask));
        assertTrue(ask.findViewById(R.id.doneButton).isEnabled());
        ask.findViewById(R.id.doneButton).performClick();
        await(ask::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(ask).getResultCode());
        // A successful send clears the stored draft title.
        assertEquals("", app.mDb.miscShared.draftTitle());

        // Pausing and resuming around receiveResult delivers the ask screen's RESULT_OK to the
        // main activity as if it had returned from that screen.
        mainController.pause();
        shadowOf(main).receiveResult(new Intent(main, AskEditQuestionActivity.class), Activity.RESULT_OK, null);
        mainController.resume();
        // Waits until the refresh triggered by the result has finished and mJustAskedQuestion is
        // cleared, so index 0 holds the question just asked.
        await(() -> !list().mListProcessor.mIsDownloading && !list().mJustAskedQuestion);
        Question asked = list().mListProcessor.mQuestions.get(0);
        assertEquals("Eruv", asked.title);
        assertTrue(asked.is_private);
        // The first image name is fetched from the server image path. Its bytes must equal the
        // uploaded PNG, which shows the upload arrived unchanged.
        try (InputStream in = new URL(Config.serverImageRootPath + asked.getImgNamesArray().get(0)).openStream()) {
            assertArrayEquals(image, in.readAllBytes());
        }
    }

    @Test
    public void doneNeedsATitleAndADetailAndADraftLeftByGoingBackComesBack() {
        AskEditQuestionActivity ask = openAsk(null, 0);
        View done = ask.findViewById(R.id.doneButton);
        assertFalse(done.isEnabled());
        type(ask, R.id.titleET, "Tefillin");
        assertFalse(done.isEnabled());
        // Spaces alone do not count as a detail, so done stays disabled.
        type(ask, R.id.detailET, "   ");
        assertFalse(done.isEnabled());
        type(ask, R.id.detailET, "When do I start?");
        assertTrue(done.isEnabled());

        // Going back finishes the screen while keeping the typed text as a draft. Reopening
        // through the same main activity must restore both fields.
        ask.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(ask.isFinishing());
        AskEditQuestionActivity again = openAsk(null, 0);
        assertEquals("Tefillin", ((EditText) again.findViewById(R.id.titleET)).getText().toString());
        assertEquals("When do I start?", ((EditText) again.findViewById(R.id.detailET)).getText().toString());
    }

    @Test
    public void quotingLocksTheVisibilityUntilTheQuoteIsDeleted() {
        // Quoting question 4 forces private visibility. Clicking public leaves private selected
        // while the quote is present.
        AskEditQuestionActivity ask = openAsk("quoted_question_id", 4);
        assertEquals(View.VISIBLE, ask.findViewById(R.id.qqContentView).getVisibility());
        assertEquals("Dairy after meat", ((TextView) ask.findViewById(R.id.qqTheTitleTV)).getText().toString());
        assertTrue(ask.findViewById(R.id.visibilitySCPrivate).isSelected());
        ask.findViewById(R.id.visibilitySCPublic).performClick();
        assertTrue(ask.findViewById(R.id.visibilitySCPrivate).isSelected());

        // Once the quote is deleted and the deletion confirmed, the quote view is gone and public
        // can be selected.
        ask.findViewById(R.id.deleteQQButton).performClick();
        confirm();
        assertEquals(View.GONE, ask.findViewById(R.id.qqContentView).getVisibility());
        ask.findViewById(R.id.visibilitySCPublic).performClick();
        assertTrue(ask.findViewById(R.id.visibilitySCPublic).isSelected());
    }

    @Test
    public void editingShowsTheServerImagesAndSendsTheDeletedOneAndTheNewText() {
        AskEditQuestionActivity edit = openAsk("edited_question_id", 4);
        assertEquals("Dairy after meat", ((EditText) edit.findViewById(R.id.titleET)).getText().toString());
        assertEquals(1, imageRows(edit));
        View done = edit.findViewById(R.id.doneButton);

        LinearLayout container = edit.findViewById(R.id.container);
        // In edit mode the server's image is the row at container index 3, and it keeps its remote
        // file name.
        ImageRowView row = (ImageRowView) container.getChildAt(3);
        assertEquals("kitchen.png", row.attachmentInfo.remoteImgName);
        row.mDeleteButton.performClick();
        confirm();
        assertEquals(0, imageRows(edit));
        // Deleting the image leaves done enabled, because the title and detail are still filled.
        // Emptying the title disables it.
        assertTrue(done.isEnabled());
        type(edit, R.id.titleET, "");
        assertFalse(done.isEnabled());
        type(edit, R.id.titleET, "Dairy after meat");

        type(edit, R.id.detailET, "How long must I wait after a meat meal, for cheese?");
        done.performClick();
        await(edit::isFinishing);
        Question edited = app.mDb.getQuestionById(4);
        assertEquals("How long must I wait after a meat meal, for cheese?", edited.detail);
        // After sending, the local copy of question 4 has the new detail and no image names, so
        // the deleted image was sent as removed.
        assertTrue(edited.getImgNamesArray().isEmpty());
    }

    @Test
    public void aCameraPictureBecomesARowAndAnEmptyOneIsRefused() throws Exception {
        AskEditQuestionActivity ask = openAsk(null, 0);
        chooseImageSource(ask, R.id.cameraButtonLL);
        Intent camera = shadowOf(ask).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The capture intent carries an EXTRA_OUTPUT URI. The test writes PNG bytes there, as a
        // camera app would, and returns RESULT_OK with no data.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class);
        try (OutputStream out = ask.getContentResolver().openOutputStream(output)) {
            out.write(png());
        }
        shadowOf(ask).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(1, imageRows(ask));
        // The new row must have a thumbnail path made from the written picture.
        assertTrue(((ImageRowView) ((LinearLayout) ask.findViewById(R.id.container)).getChildAt(3)).attachmentInfo.thumbImagePath != null);

        // This time nothing is written to the output URI, so the returned picture is empty. No row
        // is added, and a banner appears as the second child of the content view.
        chooseImageSource(ask, R.id.cameraButtonLL);
        Intent empty = shadowOf(ask).getNextStartedActivityForResult().intent;
        shadowOf(ask).receiveResult(empty, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, imageRows(ask));
        View banner = ((android.view.ViewGroup) ask.findViewById(android.R.id.content)).getChildAt(1);
        assertTrue(((TextView) ((android.view.ViewGroup) banner).getChildAt(0)).getText().toString().contains("something wrong with the image"));
    }

    @Test
    public void theServersRefusalIsShownAndBlocksSubmitting() {
        // The app signs in as it opens the ask screen; then its user asks a fourth question.
        openAsk(null, 0).finish();
        Reply fourth = new Reply();
        // The fourth question is submitted straight through the web API, outside the ask screen,
        // and must succeed.
        app.mWebAPI.submitQuestion(app, 3, false, false, "Fourth", "d", null, null, fourth);
        assertTrue(fourth.await().success);

        // Opening the ask screen again now shows the server's refusal in an alert.
        AskEditQuestionActivity refused = openAsk(null, 0);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("wait for an answer"));
        // The dialog record is cleared so the check after tapping done sees a newly shown refusal,
        // not the earlier one.
        ShadowAlertDialog.reset();
        type(refused, R.id.titleET, "Fifth");
        type(refused, R.id.detailET, "d");
        refused.findViewById(R.id.doneButton).performClick();
        // The refused submit leaves the screen open and shows the same message again.
        assertFalse(refused.isFinishing());
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("wait for an answer"));
    }
}
