/*
 * The launcher's first start and its ask button both go through checkIfCanContinue. A stored
 * current user is checked for a blocked status; otherwise the device signs in through WebAPI, the
 * returned user is saved in the DB, and only then is the live list fragment added or the ask
 * screen opened. The fragment registers itself through mainTabBar_fragmentDidCreate, giving the
 * activity the reference that the ask result uses to set mJustAskedQuestion.
 */
package com.melbevel.italian.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.melbevel.italian.BaseActivity;
import com.melbevel.italian.BaseFragment;
import com.melbevel.italian.JSONUtil;
import com.melbevel.italian.R;
import com.melbevel.italian.data.BooleanCompletionHandler;
import com.melbevel.italian.data.model.User;
import com.melbevel.italian.data.types.UserStatus;
import com.melbevel.italian.main.answer_list.AnswersActivity;
import com.melbevel.italian.main.ask_edit_question.AskEditQuestionActivity;
import com.melbevel.italian.main.question_list.LiveQuestionListFragment;

/** The launcher: signs in when needed, then hosts the live question list. */
public class MainTabBarActivity extends BaseActivity {
    /**
     * Null until the fragment reports in; after recreation only that callback sets it again.
     */
    LiveQuestionListFragment mLiveQuestionListFragment;
    /** After a question is asked, the live list downloads as it resumes, then scrolls to the new question. */
    private final ActivityResultLauncher<Intent> mAskLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                // Only a RESULT_OK return marks the fragment; a cancelled ask leaves the list as
                // it is, and so does a result that comes before the fragment has registered.
                if (result.getResultCode() == Activity.RESULT_OK && mLiveQuestionListFragment != null) {
                    mLiveQuestionListFragment.mJustAskedQuestion = true;
                }
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tab_bar);
        // Each tap repeats the check, which may sign in first when no user is stored.
        findViewById(R.id.askButton).setOnClickListener(v -> checkIfCanContinue(canContinue -> {
            if (canContinue) {
                mAskLauncher.launch(new Intent(this, AskEditQuestionActivity.class));
            }
        }));
        // Only on a fresh start: after recreation the fragment manager restores the fragment
        // itself, and adding it again would stack a second list.
        if (savedInstanceState == null) {
            checkIfCanContinue(canContinue -> {
                if (canContinue) {
                    getSupportFragmentManager().beginTransaction()
                            .add(R.id.fragmentContainer, new LiveQuestionListFragment())
                            .commit();
                }
            });
        }
    }

    /**
     * Called by fragments as they are created; other fragment types are ignored.
     */
    public void mainTabBar_fragmentDidCreate(BaseFragment fragment) {
        if (fragment instanceof LiveQuestionListFragment) {
            mLiveQuestionListFragment = (LiveQuestionListFragment) fragment;
        }
    }

    /**
     * Tells the handler, when one is given, whether a user who isn't blocked is signed in. With no
     * stored user, the device's account is signed in first.
     */
    public void checkIfCanContinue(BooleanCompletionHandler handler) {
        User user = mDb.getCurrentUser();
        if (user != null) {
            answerCanContinue(user, handler);
            return;
        }
        // The callback arrives on the main thread, so the DB and UI work below runs there.
        mWebAPI.signIn(this, (success, response, errorCode) -> {
            // A failed call and a reply whose user has no usable id both leave signedIn null.
            User signedIn = success ? User.getOrCreateSimpleUserInfo(mDb, JSONUtil.getObject(response, "user"), true) : null;
            if (signedIn == null) {
                // Shows the reply's message when it has one, else the default text.
                mThemeUtil.showProminentToast(JSONUtil.getString(response, "message", "Can't sign in"), this, true);
                if (handler != null) {
                    handler.handle(false);
                }
                return;
            }
            // Stored, so later checks find the user and skip the network.
            mDb.setCurrentUser(signedIn);
            answerCanContinue(signedIn, handler);
        });
    }

    private void answerCanContinue(User user, BooleanCompletionHandler handler) {
        // Only VERIFIED_BLOCKED stops the user; every other status goes on.
        boolean blocked = user.getStatus() == UserStatus.VERIFIED_BLOCKED;
        if (blocked) {
            mThemeUtil.showProminentToast("This account is blocked.", this, true);
        }
        if (handler != null) {
            handler.handle(!blocked);
        }
    }

    /** Opens the question screen. */
    public void openQuestion(Integer questionId) {
        startActivity(new Intent(this, AnswersActivity.class).putExtra(AnswersActivity.QUESTION_ID, questionId));
    }
}
