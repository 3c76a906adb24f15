/*
 * Drives the app end to end inside Robolectric against a local AppServer. It starts the server,
 * points Config at its URLs, launches the tab-bar activity and waits for the live list to fill. It
 * then clicks through to the ask, question, quoted-question, respond and edit screens. Robolectric
 * records started activities instead of launching them, so each screen is reached by taking the
 * Intent the previous screen started and building that activity from it with open. show prints the
 * visible texts of each screen through printRows and collect, and renders the decor view into a
 * PNG; the finally block stops the server even when a step fails.
 */
package com.melbevel.italian;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melbevel.italian.data.Config;
import com.melbevel.italian.main.MainTabBarActivity;
import com.melbevel.italian.main.answer_list.AnswersActivity;
import com.melbevel.italian.main.answer_list.RespondActivity;
import com.melbevel.italian.main.ask_edit_question.AskEditQuestionActivity;
import com.melbevel.italian.main.question_list.LiveQuestionListFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import server.AppServer;

/**
 * The start command (mvn -B test -Pstart): the stand-in server with its seed, the app pointed at
 * it, MainTabBarActivity started as the launcher; it prints what each screen shows and writes a
 * screenshot of each under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w400dp-h800dp")
public class StartApp {
    @Test
    public void start() throws Exception {
        AppServer server = AppServer.start();
        // Config is set before any activity is built, so the first download already goes to this
        // server; the image root is the server URL followed by "images/".
        Config.serverRoot = server.url();
        Config.serverImageRootPath = server.url() + "images/";
        try {
            MainTabBarActivity main = Robolectric.buildActivity(MainTabBarActivity.class).setup().get();
            // The live list fragment is attached asynchronously, so the cast on the next line only
            // runs once the container holds a fragment.
            ServerTest.await(() -> main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) != null);
            LiveQuestionListFragment live = (LiveQuestionListFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
            // Waits until the list processor has finished downloading and holds at least one
            // question, so the screenshot shows rows rather than an empty list.
            ServerTest.await(() -> !live.mListProcessor.mIsDownloading && !live.mListProcessor.mQuestions.isEmpty());
            show("live question list", main.getWindow().getDecorView(), "start-live-list.png");

            main.findViewById(R.id.askButton).performClick();
            // The Ask button starts its screen for a result, so the Intent is read from the
            // for-result queue and not from getNextStartedActivity.
            Intent askIntent = Shadows.shadowOf(main).getNextStartedActivityForResult().intent;
            AskEditQuestionActivity ask = open(AskEditQuestionActivity.class, askIntent);
            show("ask a question (from the Ask button)", ask.getWindow().getDecorView(), "start-ask.png");

            // From the list to a question with its answers, then to each screen the question screen opens.
            AnswersActivity answered = open(AnswersActivity.class, tapRow(main, "Washing before bread"));
            show("question screen with its answers", answered.getWindow().getDecorView(), "start-question.png");
            AnswersActivity mine = open(AnswersActivity.class, tapRow(main, "Immersing new dishes"));
            show("question screen of one's own question, with its quote", mine.getWindow().getDecorView(), "start-own-question.png");
            // Every click from here on starts from the same own-question activity, so each
            // following screen is read from that activity's queue of started Intents.
            mine.findViewById(R.id.qqContentView).performClick();
            AnswersActivity quoted = open(AnswersActivity.class, Shadows.shadowOf(mine).getNextStartedActivity());
            show("the quoted question's screen", quoted.getWindow().getDecorView(), "start-quoted-question.png");
            mine.findViewById(R.id.askTV).performClick();
            AskEditQuestionActivity askWithQuote = open(AskEditQuestionActivity.class, Shadows.shadowOf(mine).getNextStartedActivity());
            show("ask with a quote", askWithQuote.getWindow().getDecorView(), "start-ask-with-quote.png");
            mine.findViewById(R.id.button).performClick();
            // Respond and edit are started for a result, so their Intents come from the for-result
            // queue, while the quote and ask Intents come from the plain queue.
            RespondActivity respond = open(RespondActivity.class, Shadows.shadowOf(mine).getNextStartedActivityForResult().intent);
            show("respond", respond.getWindow().getDecorView(), "start-respond.png");
            mine.findViewById(R.id.editButton).performClick();
            AskEditQuestionActivity edit = open(AskEditQuestionActivity.class, Shadows.shadowOf(mine).getNextStartedActivityForResult().intent);
            show("edit the question", edit.getWindow().getDecorView(), "start-edit.png");
        } finally {
            server.stop();
        }
    }

    /**
     * Builds the activity through its full lifecycle from the given Intent, then pumps the main
     * looper for about half a second so the screen's own download and its callbacks can finish
     * before the caller reads its views; the wait is a fixed time, not a condition on the screen's
     * state.
     */
    private static <T extends android.app.Activity> T open(Class<T> activityClass, Intent intent) {
        T activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        // An await whose condition is already true still idles the main looper once, running work
        // posted during setup.
        ServerTest.await(() -> true);
        // Let the screen's own download finish.
        long until = System.currentTimeMillis() + 500;
        // Each pass of await idles the looper and sleeps 5 ms, so this loops roughly a hundred
        // times, well within the 10-second timeout of await.
        ServerTest.await(() -> System.currentTimeMillis() > until);
        return activity;
    }

    /** Taps the live list's row with this title; the screen it starts. */
    private static Intent tapRow(MainTabBarActivity main, String title) {
        androidx.recyclerview.widget.RecyclerView list = main.findViewById(R.id.recyclerView);
        // Only rows currently attached to the RecyclerView are searched, so a title scrolled out
        // of view is not found; every row with a matching title is clicked, and if none matches,
        // the next Intent already in the queue, if any, is returned.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView rowTitle = list.getChildAt(i).findViewById(R.id.theTitleTV);
            if (rowTitle != null && rowTitle.getText().toString().equals(title)) {
                list.getChildAt(i).performClick();
            }
        }
        return Shadows.shadowOf(main).getNextStartedActivity();
    }

    /** Prints each visible text of the screen, a line per row, and writes its screenshot. */
    static void show(String name, View root, String fileName) throws Exception {
        System.out.println("=== " + name + " ===");
        printRows(root);
        // Measuring with exact specs at the current size and laying out again before drawing
        // applies pending layout changes, so the bitmap matches the 400 by 800 dp window set by
        // the class qualifiers.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        // With the native graphics mode on the class, drawing into this ARGB_8888 bitmap renders
        // real pixels with full colour and alpha.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory; if target does not exist,
        // FileOutputStream throws and the screen's step fails.
        File file = new File("target", fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getPath());
    }

    /**
     * Walks the tree depth first and prints each visible non-empty TextView on its own line; an
     * invisible or gone view hides its whole subtree. A LinearLayout directly inside a
     * RecyclerView counts as one list row, and its texts are joined by " | " on a single line
     * instead of being recursed into.
     */
    private static void printRows(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() > 0) {
                System.out.println("  " + text);
            }
            return;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            List<String> line = new ArrayList<>();
            boolean row = group instanceof android.widget.LinearLayout && group.getParent() instanceof androidx.recyclerview.widget.RecyclerView;
            if (row) {
                collect(group, line);
                System.out.println("  | " + String.join(" | ", line));
                return;
            }
            for (int i = 0; i < group.getChildCount(); i++) {
                printRows(group.getChildAt(i));
            }
        }
    }

    /**
     * Gathers the visible non-empty texts of a row's subtree in child order; an empty TextView
     * fails the first test and is not a ViewGroup, so it adds nothing.
     */
    private static void collect(View view, List<String> line) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), line);
            }
        }
    }
}
