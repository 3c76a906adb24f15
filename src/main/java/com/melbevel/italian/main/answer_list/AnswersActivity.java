/*
 * Shows one question with its answers and the actions on them. onCreate reads the question and the
 * current user from the local database, sets up the adapter over mRows and calls load. load first
 * draws the rows from the store with a loading row, then asks the server for the question, stores
 * the question, the quoted question and the answers, and draws again from the store. buildRows is
 * the only method that writes mRows, and the adapter reads that same list. Each adapter callback
 * either opens another screen, or calls the server and rebuilds or reloads. Edits and responses
 * come back through mChangeLauncher, which reloads on RESULT_OK.
 */
package com.melbevel.italian.main.answer_list;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melbevel.italian.BaseActivity;
import com.melbevel.italian.JSONUtil;
import com.melbevel.italian.R;
import com.melbevel.italian.Util;
import com.melbevel.italian.data.Config;
import com.melbevel.italian.data.model.Answer;
import com.melbevel.italian.data.model.Category;
import com.melbevel.italian.data.model.Question;
import com.melbevel.italian.data.model.SavedQuestionId;
import com.melbevel.italian.data.model.User;
import com.melbevel.italian.data.types.UserType;
import com.melbevel.italian.main.ServerImageInfo;
import com.melbevel.italian.main.ask_edit_question.AskEditQuestionActivity;
import com.melbevel.italian.main.ask_edit_question.ImageViewerActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * The question screen: the question (or notification) with its quoted question and its answers,
 * from the local store at once and then refreshed from the server; the way to answer or respond,
 * save, ask with a quote, set the category (staff) and edit (the poster or a superadmin).
 */
public class AnswersActivity extends BaseActivity implements AnswersRecyclerViewAdapter.AdapterListener {
    /**
     * Extra key for the question id. onCreate reads it with getIntExtra, so a missing extra
     * becomes -1.
     */
    public static final String QUESTION_ID = "question_id";

    private Question mQuestion;
    private User mMe;
    /**
     * True only when the question has a poster and that poster's uid equals the current user's
     * uid.
     */
    private boolean mIsAsker;
    /**
     * mLoading and mLoadFailed choose the row that follows the answers in buildRows: a spinner
     * while a request is pending, a retry row after a failure, and neither after a success.
     */
    private boolean mLoading;
    private boolean mLoadFailed;
    /**
     * Handed to the adapter once and then cleared and refilled in place, so the adapter must keep
     * this same instance.
     */
    private final List<AnswerCellInfo> mRows = new ArrayList<>();
    private AnswersRecyclerViewAdapter mAdapter;
    /** After answering or editing, the question is loaded again. */
    private final ActivityResultLauncher<Intent> mChangeLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                // Only RESULT_OK reloads. RespondActivity returns it after a successful send and
                // returns RESULT_CANCELED on cancel.
                if (result.getResultCode() == RESULT_OK) {
                    load();
                }
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answers);
        // The question must already be in the local store, because mQuestion is used below without
        // a null check.
        mQuestion = mDb.getQuestionById(getIntent().getIntExtra(QUESTION_ID, -1));
        mMe = mDb.getCurrentUser();
        ((TextView) findViewById(R.id.subjectTV)).setText(mQuestion.title);

        // A question with no poster never counts as asked by the current user.
        mIsAsker = mQuestion.poster != null && mQuestion.poster.uid.equals(mMe.uid);
        View editButton = findViewById(R.id.editButton);
        // Notifications never get the edit button. Questions show it to their poster or to a
        // superadmin.
        editButton.setVisibility(!mQuestion.isItNotification() && (mIsAsker || mMe.getType() == UserType.SUPERADMIN) ? View.VISIBLE : View.GONE);
        editButton.setOnClickListener(v -> mChangeLauncher.launch(new Intent(this, AskEditQuestionActivity.class)
                .putExtra("edited_question_id", mQuestion.qid)));

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The last two flags tell the adapter whether the user is staff and whether this is a
        // question rather than a notification.
        mAdapter = new AnswersRecyclerViewAdapter(mThemeUtil, mDb, mSettings, mRows, this, this,
                UserType.isStaffType(mMe.getType()), !mQuestion.isItNotification());
        recyclerView.setAdapter(mAdapter);
        load();
    }

    /**
     * Sets mLoading before the first buildRows, so that draw shows the spinner row and hides the
     * logo. The callback clears mLoading before it rebuilds. Both draws read from the database,
     * never from the response itself.
     */
    private void load() {
        mLoading = true;
        mLoadFailed = false;
        buildRows();
        mWebAPI.question(this, mQuestion.qid, (success, response, errorCode) -> {
            mLoading = false;
            if (success) {
                // Saves the question and its quoted question into the local store, and buildRows
                // then reads them back from there.
                Question.createFromJSON(mDb, JSONUtil.getObject(response, "question"), JSONUtil.getObject(response, "quotedQuestion"), false, true);
                JSONArray answers = JSONUtil.getArray(response, "answers");
                // If the response has no answers array, the answers already stored are kept as
                // they are.
                if (answers != null) {
                    Answer.processAnswersJSON(mDb, mQuestion.qid, answers, true);
                }
            } else {
                // Gives a Text row, and onCellClicked treats a tap on that row as a retry.
                mLoadFailed = true;
            }
            buildRows();
        });
    }

    /**
     * Row order: the question or notification row, the stored answers, at most one of spinner or
     * retry, the answer button, and the logo last. For example, a question with two answers, a
     * finished load and its asker viewing gives Question, Answer, Answer, ButtonSingle, Logo: five
     * rows.
     */
    private void buildRows() {
        mRows.clear();
        AnswerCellInfo question = new AnswerCellInfo(mQuestion.isItNotification() ? AnswerCellInfo.Type.Notification : AnswerCellInfo.Type.Question);
        question.question = mQuestion;
        question.quotedQuestion = mDb.getQuestionById(mQuestion.quoted_qid);
        question.categoryNamesText = mQuestion.getCategoriesString(mDb);
        mRows.add(question);
        for (Answer answer : mDb.getAnswers(mQuestion.qid)) {
            AnswerCellInfo row = new AnswerCellInfo(AnswerCellInfo.Type.Answer);
            row.answer = answer;
            // On this screen the shown text is the answer's full detail.
            row.answerWithoutDisclaimer = answer.detail;
            mRows.add(row);
        }
        if (mLoading) {
            mRows.add(new AnswerCellInfo(AnswerCellInfo.Type.Loading));
        } else if (mLoadFailed) {
            AnswerCellInfo text = new AnswerCellInfo(AnswerCellInfo.Type.Text);
            text.string0 = getString(R.string.cantLoadAnswers);
            text.string1 = getString(R.string.tapToTryAgain);
            mRows.add(text);
        }
        if (!mQuestion.isItNotification() && (UserType.isStaffType(mMe.getType()) || mIsAsker)) {
            AnswerCellInfo button = new AnswerCellInfo(AnswerCellInfo.Type.ButtonSingle);
            // The staff check comes first, so a staff member who asked the question sees "answer"
            // rather than "respond".
            button.string0 = getString(UserType.isStaffType(mMe.getType()) ? R.string.answer : R.string.respond);
            mRows.add(button);
        }
        AnswerCellInfo logo = new AnswerCellInfo(AnswerCellInfo.Type.Logo);
        // The logo row is always added, but it is hidden while a load is running.
        logo.shouldShowLogo = !mLoading;
        mRows.add(logo);
        mAdapter.notifyDataSetChanged();
    }

    public void cancelButtonClicked(View view) {
        finish();
    }

    private void openQuestion(Integer questionId) {
        startActivity(new Intent(this, AnswersActivity.class).putExtra(QUESTION_ID, questionId));
    }

    // MARK: - Adapter listener

    @Override
    public void onQuotedQuestionClicked() {
        openQuestion(mQuestion.quoted_qid);
    }

    @Override
    public void onAnswerCellButtonClicked(AnswerCellInfo cellInfo) {
        // Every button cell opens the same screen. buildRows adds at most one ButtonSingle row.
        mChangeLauncher.launch(new Intent(this, RespondActivity.class).putExtra(RespondActivity.QUESTION_ID, mQuestion.qid));
    }

    @Override
    public void userClickedSaveButton(AnswersRecyclerViewAdapter.QuestionCell cell) {
        // The new state is the opposite of what the cell shows, not of what the database holds.
        boolean save = !cell.saved;
        mWebAPI.saveQuestion(this, mQuestion.qid, save, (success, response, errorCode) -> {
            if (!success) {
                Util.presentErrorAlert(this, JSONUtil.getString(response, "message", "Unknown error"));
                return;
            }
            // Only after the server confirms is the save recorded locally, the returned question
            // stored and the cell updated in place without a rebuild.
            SavedQuestionId.setSaved(mDb, mQuestion.qid, save);
            Question.createFromJSON(mDb, JSONUtil.getObject(response, "question"), JSONUtil.getObject(response, "quotedQuestion"), false, true);
            cell.saved = save;
            // The count is read from mQuestion after the returned question has been stored.
            cell.totalSaved = mQuestion.total_saved;
            cell.updateSaveButton(cell.saved, cell.totalSaved);
        });
    }

    @Override
    public void onAskAndQuoteButtonClicked() {
        startActivity(new Intent(this, AskEditQuestionActivity.class).putExtra("quoted_question_id", mQuestion.qid));
    }

    @Override
    public void onCellClicked(int position) {
        // Out-of-range positions are ignored. Only the retry Text row starts a new load.
        if (position >= 0 && position < mRows.size() && mRows.get(position).type == AnswerCellInfo.Type.Text) {
            load();
        }
    }

    /** The categories from the server, listed from the roots down, indented by level. */
    @Override
    public void userWantsToEditQuestionCategory() {
        mWebAPI.categories(this, (success, response, errorCode) -> {
            JSONArray categories = JSONUtil.getArray(response, "categories");
            // A failed request and a response without a categories array are handled the same way:
            // an error alert and no dialog.
            if (!success || categories == null) {
                Util.presentErrorAlert(this, JSONUtil.getString(response, "message", "Unknown error"));
                return;
            }
            // Writes every category in one transaction. Levels and parents are then recomputed
            // across all categories (null argument) before the query below depends on "level".
            mDb.beginTransaction();
            for (int i = 0; i < categories.length(); i++) {
                Category.createFromJSON(mDb, JSONUtil.getObject(categories, i), false);
            }
            mDb.commitTransaction();
            Category.reorganizeParentChildrenLevelsOfCategories(mDb, null);
            List<Category> ordered = new ArrayList<>();
            // Roots are level 0, sorted by name. addWithDescendants adds each root and then
            // everything under it, so every category is followed by its whole subtree.
            for (Category root : mDb.mRealm.where(Category.class).equalTo("level", 0).sort("name").findAll()) {
                addWithDescendants(root, ordered);
            }
            String[] names = new String[ordered.size()];
            for (int i = 0; i < names.length; i++) {
                // Four spaces per level: a level-2 category gets eight leading spaces.
                names[i] = "    ".repeat(ordered.get(i).level) + ordered.get(i).name;
            }
            new AlertDialog.Builder(this)
                    .setTitle(R.string.category)
                    .setItems(names, (dialog, which) -> setCategory(ordered.get(which)))
                    .show();
        });
    }

    /**
     * Depth-first, pre-order, with children sorted by name. For root A with children B and C, and
     * D under B, the order is A, B, D, C.
     */
    private void addWithDescendants(Category category, List<Category> ordered) {
        ordered.add(category);
        for (Category child : mDb.mRealm.where(Category.class).equalTo("parent_id", category.cid).sort("name").findAll()) {
            addWithDescendants(child, ordered);
        }
    }

    private void setCategory(Category category) {
        // On success the returned question is stored and the rows rebuilt, so the header row shows
        // the new category names.
        mWebAPI.setQuestionCategory(this, mQuestion.qid, category.cid, (success, response, errorCode) -> {
            if (!success) {
                Util.presentErrorAlert(this, JSONUtil.getString(response, "message", "Unknown error"));
                return;
            }
            Question.createFromJSON(mDb, JSONUtil.getObject(response, "question"), JSONUtil.getObject(response, "quotedQuestion"), false, true);
            buildRows();
        });
    }

    @Override
    public void userWantsToViewImage(ServerImageInfo info) {
        // A server image opens by its full URL, built from the configured root path plus the image
        // name.
        startActivity(new Intent(this, ImageViewerActivity.class).putExtra("ImageUri", Config.serverImageRootPath + info.imgName));
    }
}
