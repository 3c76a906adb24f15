/*
 * Shows the live question list in a RecyclerView whose rows are held by a QuestionListProcessor,
 * which also does the downloading. On view creation the processor is built and fills its rows;
 * then the adapter is attached, and it reads those rows back through
 * questionListRVAdapter_rowsData. Downloads start on resume, on pull-to-refresh, and when the
 * adapter reports that its load-more or load-start row is showing. Each finished download
 * refetches the rows and refreshes the whole adapter. The live type survives recreation through
 * the saved-state bundle, and a saved scroll position is restored on the next reloadRows when
 * mShouldScrollToLastPosition is set.
 */
package com.melbevel.italian.main.question_list;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melbevel.italian.BaseFragment;
import com.melbevel.italian.R;
import com.melbevel.italian.Util;
import com.melbevel.italian.data.MyRecyclerView;
import com.melbevel.italian.data.MyScrollListener;
import com.melbevel.italian.data.types.LiveQuestionType;
import com.melbevel.italian.data.types.QuestionListFragmentType;
import com.melbevel.italian.data.types.QuestionListType;
import com.melbevel.italian.data.types.QuestionType;
import com.melbevel.italian.data.types.SortByType;
import com.melbevel.italian.main.MainTabBarActivity;

import java.util.ArrayList;

/**
 * Acts as three listeners at once: the adapter's callbacks, the processor's download callbacks and
 * the scroll listener's delegate.
 */
public class LiveQuestionListFragment extends BaseFragment implements QuestionListRVAdapter.AdapterListener, QuestionListProcessor.DownloadListener, MyScrollListener.MyScrollDelegate {
    public QuestionListProcessor mListProcessor;
    /**
     * Read once by reloadRows, which clears it before restoring the saved position.
     */
    public boolean mShouldScrollToLastPosition;
    protected MyRecyclerView oRecyclerView;
    protected SwipeRefreshLayout oSwipeRefreshLayout;
    LinearLayoutManager mRecyclerViewLayoutManager;
    View rootView;
    View oTitleDotView;
    TextView oTitleTotalTV;
    protected TextView oTitleBoldTV;
    protected TextView oTitleRegularTV;

    protected QuestionListRVAdapter mAdapter;
    public LiveQuestionType mLiveQuestionType = LiveQuestionType.QUESTIONS;
    /**
     * First visible adapter position, written by calculateLastPositions and read by
     * scrollToLastPosition.
     */
    public int mQuestionLastPosition = 0;
    /**
     * Pixel offset of that item's top from the list's top padding, stored together with the
     * position above.
     */
    public int mQuestionLastPositionOffset = 0;
    /**
     * When set, the next finished download scrolls to the top and clears this flag.
     */
    public boolean mJustAskedQuestion = false;

    public LiveQuestionListFragment() {
        super();
        blueStatusBar = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Restored before super.onCreate under the same key that onSaveInstanceState writes;
            // the enum is stored as its int value and mapped back with fromInt.
            mLiveQuestionType = LiveQuestionType.fromInt(savedInstanceState.getInt("liveQuestionType"));
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("liveQuestionType", mLiveQuestionType.value);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_live_questions, container, false);
        // initOutlets reads rootView, so it must run after the inflate; without a context it
        // returns early and leaves every outlet null.
        initOutlets();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The processor must exist and hold rows before the adapter is attached, because the
        // adapter asks this fragment for the processor's mRowsData.
        initProcessor();
        mListProcessor.fetchQuestions();

        mAdapter = new QuestionListRVAdapter(mThemeUtil, mDb, mSettings, this, QuestionListFragmentType.LIVE);
        // PREVENT_WHEN_EMPTY makes RecyclerView wait to restore its saved scroll state until the
        // adapter has items, so a restored position is not lost while rows are still empty.
        mAdapter.setStateRestorationPolicy(RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY);
        oRecyclerView.setAdapter(mAdapter);

        MainTabBarActivity activity = (MainTabBarActivity) getActivity();
        if (activity != null) {
            activity.mainTabBar_fragmentDidCreate(this);
            // Passed null, so nothing here runs after the check.
            activity.checkIfCanContinue(null);
        }

        oRecyclerView.setOnTouchListener((view1, _event) -> {
            // performClick is called for accessibility, and returning false leaves the touch to
            // the RecyclerView, so scrolling still works.
            view1.performClick();
            return false;
        });
    }

    protected void initOutlets() {
        Context ctx = this.getContext();
        if (ctx == null) return;

        oRecyclerView = (MyRecyclerView) mFindViewById(rootView, R.id.recyclerView);
        mRecyclerViewLayoutManager = new LinearLayoutManager(ctx);
        oRecyclerView.setLayoutManager(mRecyclerViewLayoutManager);
        //  Disable built in animations
        oRecyclerView.setItemAnimator(null);

        // Scroll events are reported to myScrollDelegateDidScroll, which does nothing in this
        // class.
        MyScrollListener scrollListener = new MyScrollListener(this);
        oRecyclerView.addOnScrollListener(scrollListener);

        oSwipeRefreshLayout = (SwipeRefreshLayout) mFindViewById(rootView, R.id.swipeContainer);
        //  Disabled until the first download has finished
        oSwipeRefreshLayout.setEnabled(false);
        oSwipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.colorPrimaryDark);
        oSwipeRefreshLayout.setColorSchemeResources(android.R.color.white);
        oSwipeRefreshLayout.setOnRefreshListener(() -> {
            // A pull made while a download is running stops the spinner at once and is dropped;
            // otherwise the spinner is cleared in questionListProcessor_didFinishedDownload.
            if (mListProcessor.mIsDownloading) {
                oSwipeRefreshLayout.setRefreshing(false);
                return;
            }
            mListProcessor.downloadNewQuestions();
        });

        oTitleBoldTV = (TextView) Util.findViewByID(rootView, R.id.titleBoldTV);
        oTitleRegularTV = (TextView) Util.findViewByID(rootView, R.id.titleRegularTV);
        oTitleDotView = Util.findViewByID(rootView, R.id.titleDotView);
        oTitleTotalTV = (TextView) Util.findViewByID(rootView, R.id.titleTotalTV);

        oRecyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_ALWAYS);
    }

    // =============================================================================================
    // MARK: - Question List RV Adapter Delegate
    // =============================================================================================

    @Override
    public void questionListRVAdapter_didSelectQuestion(int indexPathRow, Integer questionID) {
        final MainTabBarActivity activity = (MainTabBarActivity) getActivity();
        if (activity == null) return;

        // Opening waits for the activity's answer; if canContinue is false, no question opens.
        activity.checkIfCanContinue(canContinue -> {
            if (canContinue) {
                doDidSelectQuestion(activity, indexPathRow, questionID);
            }
        });
    }

    protected void doDidSelectQuestion(final MainTabBarActivity activity, int indexPathRow, Integer questionID) {
        // The keyboard is dismissed before the question screen opens.
        Util.dismissKeyboard(activity);
        activity.openQuestion(questionID);
    }

    @Override
    public void questionListRVAdapter_onLoadMoreShowing() {
        //  Download more questions
        mListProcessor.downloadQuestionsToEnd();
    }

    @Override
    public void questionListRVAdapter_onLoadStartShowing() {
        //  Download more questions to start
        mListProcessor.downloadQuestionsToStart();
    }

    // =============================================================================================
    // MARK: - Methods
    // =============================================================================================

    void downloadData() {
        Util.log("Downloading Data");
        mListProcessor.downloadNewQuestions();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new download starts, and the rows already held are shown at once instead of waiting
        // for it.
        downloadData();
        Util.log("ReloadingRows OnResume");
        reloadRows();
        updateTotalLiveOrArchivedQuestions();
    }

    public void reloadRows() {
        Util.log("ReloadingRows Function");
        mListProcessor.fetchQuestions();
        mAdapter.notifyDataSetChanged();

        if (mShouldScrollToLastPosition) {
            // Cleared before scrolling, so the restore happens only on this one reload.
            mShouldScrollToLastPosition = false;
            scrollToLastPosition();
        }
    }

    // =============================================================================================
    // MARK: - Processor Delegate
    // =============================================================================================

    @Override
    public void questionListProcessor_didFinishedDownload(QuestionListProcessor processor, boolean success, String error_message) {
        // Runs whether the download succeeded or not; error_message is not read here.
        mListProcessor.fetchQuestions();
        mAdapter.notifyDataSetChanged();

        if (mJustAskedQuestion) {
            mJustAskedQuestion = false;
            scrollToTop();
        }

        oSwipeRefreshLayout.setRefreshing(false);
        // The first finished download turns pull-to-refresh on, since initOutlets starts it
        // disabled.
        oSwipeRefreshLayout.setEnabled(true);
    }

    @Override
    public void questionListProcessor_didUpdatedTotalLiveAndArchivedQuestions(QuestionListProcessor processor) {
        updateTotalLiveOrArchivedQuestions();
    }

    @Override
    public void questionListProcessor_didChangedRowsFromSearching() {
        mAdapter.notifyDataSetChanged();
    }

    protected void updateTotalLiveOrArchivedQuestions() {
        Integer num_total = mDb.miscShared.totalLiveQuestions();
        // A total of 0 hides both the count and the dot; INVISIBLE keeps their layout space, so
        // the title does not shift.
        if (num_total > 0) {
            oTitleTotalTV.setText(Util.getBadgeString(num_total));
            oTitleTotalTV.setVisibility(View.VISIBLE);
            oTitleDotView.setVisibility(View.VISIBLE);
        } else {
            oTitleTotalTV.setVisibility(View.INVISIBLE);
            oTitleDotView.setVisibility(View.INVISIBLE);
        }
    }

    // =============================================================================================

    protected void initProcessor() {
        mListProcessor = new QuestionListProcessor();
        // Configured as a live list of any question type, sorted by most recent, with no category
        // filter.
        mListProcessor.mListType = QuestionListType.LIVE_QUESTIONS;
        mListProcessor.mQuestionType = QuestionType.UNKNOWN;
        mListProcessor.mSortByType = SortByType.RECENT;
        mListProcessor.mCategory = null;

        mListProcessor.mDownloadListener = this;

        mListProcessor.mHasDownloaded = false;
        // The processor shares this fragment's database and web API objects rather than creating
        // its own.
        mListProcessor.mDb = this.mDb;
        mListProcessor.mWebAPI = this.mWebAPI;
        mListProcessor.mContextWrapper = getActivity();
    }

    public void scrollToTop() {
        //  Notify the scroll delegate of the jump to the top
        myScrollDelegateDidScroll(null, 0, -10000);

        //  Scroll to top
        if (oRecyclerView != null) {
            oRecyclerView.scrollToPosition(0);
        }
    }

    @Override
    public void myScrollDelegateDidScroll(MyScrollListener scrollListener, int x, int y) {

    }

    public void calculateLastPositions() {
        int index = 0;
        int top = 0;

        LinearLayoutManager layoutManager = (LinearLayoutManager)oRecyclerView.getLayoutManager();
        if (layoutManager != null) {
            // findFirstVisibleItemPosition returns RecyclerView.NO_POSITION (-1) when nothing is
            // laid out.
            index = layoutManager.findFirstVisibleItemPosition();
            View v = oRecyclerView.getChildAt(0);
            // Offset from the child's top, e.g. a child top of 40 with 16 padding gives 24, and a
            // partly hidden first row gives a negative value; with no layout manager both values
            // stay 0.
            top = (v == null) ? 0 : (v.getTop() - oRecyclerView.getPaddingTop());
        }

        mQuestionLastPosition = index;
        mQuestionLastPositionOffset = top;
    }

    void scrollToLastPosition() {
        // The title is reset to the live label even when the RecyclerView is missing and the
        // scroll is skipped.
        oTitleRegularTV.setVisibility(View.VISIBLE);
        oTitleBoldTV.setText(getString(R.string.live));

        int index = mQuestionLastPosition;
        int top = mQuestionLastPositionOffset;

        if (oRecyclerView == null) return;

        //  Restore
        LinearLayoutManager layoutManager = (LinearLayoutManager)oRecyclerView.getLayoutManager();
        if (layoutManager != null) {
            // Puts item index at top pixels below the list's top, e.g. index 5 with top -24 shows
            // item 5 shifted 24 pixels upward.
            layoutManager.scrollToPositionWithOffset(index, top);
        } else {
            oRecyclerView.scrollToPosition(0);
        }
    }

    @Override
    public ArrayList<QuestionListCellInfo> questionListRVAdapter_rowsData() {
        // Returns the processor's own list, so rows refetched by fetchQuestions show after the
        // next notifyDataSetChanged.
        return mListProcessor.mRowsData;
    }
}
