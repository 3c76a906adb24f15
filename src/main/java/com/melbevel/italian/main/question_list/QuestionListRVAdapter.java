/*
 * Keeps no rows of its own. Every count, view type and bind calls the listener's rowsData again,
 * so the owner changes the rows by changing that list and notifying the adapter. Question and
 * Notification rows share QuestionCell with different layouts, and both load rows use the spinner
 * layout. Binding a LoadMore or LoadStart row asks the listener to fetch. Tapping a question or
 * notification sends the listener its position and question id.
 */
package com.melbevel.italian.main.question_list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.melbevel.italian.R;
import com.melbevel.italian.Util;
import com.melbevel.italian.data.DB;
import com.melbevel.italian.data.MySettings;
import com.melbevel.italian.data.ThemeUtil;
import com.melbevel.italian.data.model.Question;
import com.melbevel.italian.data.types.QuestionListFragmentType;
import com.melbevel.italian.data.types.QuestionType;
import com.melbevel.italian.main.answer_list.TextDoubleCell;

import java.util.ArrayList;

/**
 * The rows of a question list, read from the listener each time: questions, notifications,
 * spacers, separators, text, and the load rows that ask the listener for more when they show.
 */
public class QuestionListRVAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public interface AdapterListener {
        void questionListRVAdapter_didSelectQuestion(int indexPathRow, Integer questionID);
        void questionListRVAdapter_onLoadMoreShowing();
        void questionListRVAdapter_onLoadStartShowing();
        ArrayList<QuestionListCellInfo> questionListRVAdapter_rowsData();
    }

    private final ThemeUtil mThemeUtil;
    private final MySettings mSettings;
    private final AdapterListener mListener;

    /**
     * The db and fragmentType arguments are accepted but not kept.
     */
    public QuestionListRVAdapter(ThemeUtil themeUtil, DB db, MySettings settings, AdapterListener listener, QuestionListFragmentType fragmentType) {
        mThemeUtil = themeUtil;
        mSettings = settings;
        mListener = listener;
    }

    class QuestionCell extends RecyclerView.ViewHolder {
        final View unreadCircle;
        final TextView titleTV;
        final TextView detailTV;
        final TextView posterNameTV;
        final TextView dateTV;
        final TextView typeIndicatorTV;
        final TextView visibilityTV;
        final View alarmIV;

        QuestionCell(View view) {
            super(view);
            unreadCircle = view.findViewById(R.id.unreadCircle);
            titleTV = view.findViewById(R.id.theTitleTV);
            detailTV = view.findViewById(R.id.theDetailTV);
            posterNameTV = view.findViewById(R.id.posterNameTV);
            dateTV = view.findViewById(R.id.dateTV);
            typeIndicatorTV = view.findViewById(R.id.typeIndicatorTV);
            visibilityTV = view.findViewById(R.id.visibilityTV);
            alarmIV = view.findViewById(R.id.alarmIV);
            // The position is read at click time and the question is looked up in the current
            // rows.
            view.setOnClickListener(v -> {
                int position = getBindingAdapterPosition();
                Question question = rows().get(position).mQuestion;
                mListener.questionListRVAdapter_didSelectQuestion(position, question.qid);
            });
        }

        void customizeWithInfo(QuestionListCellInfo info) {
            Question question = info.mQuestion;
            // A null read flag counts as read.
            boolean read = Util.isTrue(question.read, true);
            titleTV.setText(question.title);
            titleTV.setTextColor(read ? mThemeUtil.questionReadColor(true) : mThemeUtil.questionUnreadColor(true));
            detailTV.setText(question.detail);
            detailTV.setTextColor(mThemeUtil.baseTextColorGray(true));

            // A background is set on every bind, so a reused view never keeps another row's color.
            if (info.mBackgroundType == QuestionListCellInfo.BackgroundType.Gold) {
                itemView.setBackgroundColor(mThemeUtil.alarmGoldBgColor());
            } else if (info.mBackgroundType == QuestionListCellInfo.BackgroundType.Red) {
                itemView.setBackgroundColor(mThemeUtil.alarmRedBgColor());
            } else {
                itemView.setBackgroundColor(mThemeUtil.baseBackgroundColor(true));
            }
            // Notification rows show only their text.
            if (alarmIV == null) {
                return;
            }
            // The unread dot needs both the row's flag and an unread question.
            unreadCircle.setVisibility(info.mShowUnreadCircle && !read ? View.VISIBLE : View.GONE);
            alarmIV.setVisibility(info.mShowAlarm ? View.VISIBLE : View.GONE);
            posterNameTV.setText(question.poster == null ? "" : question.poster.name);
            posterNameTV.setTextColor(mThemeUtil.baseTextColorGray(true));
            visibilityTV.setTextColor(mThemeUtil.baseTextColorGray(true));
            // The date is written only when the question has a creation time.
            if (question.getCreatedAt() != null) {
                mThemeUtil.updateDateTV(question.getCreatedAt(), dateTV);
            }
            // Any type other than Sephardic or Ashkenazi, including a null type, is labeled
            // Italiano.
            if (question.getType() == QuestionType.SEPHARDIC) {
                typeIndicatorTV.setText(R.string.sephardic);
                typeIndicatorTV.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.sephardicColor));
            } else if (question.getType() == QuestionType.ASHKENAZI) {
                typeIndicatorTV.setText(R.string.ashkenazi);
                typeIndicatorTV.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.ashkenaziColor));
            } else {
                typeIndicatorTV.setText(R.string.italiano);
                typeIndicatorTV.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.italianoColor));
            }
            // The rabbi's-wife label wins over Private when both are set. A null flag counts as
            // false for both.
            if (Util.isTrue(question.for_rabbis_wife, false)) {
                visibilityTV.setText(R.string.forRabbisWife);
                visibilityTV.setVisibility(View.VISIBLE);
            } else if (Util.isTrue(question.is_private, false)) {
                visibilityTV.setText(R.string.Private);
                visibilityTV.setVisibility(View.VISIBLE);
            } else {
                visibilityTV.setVisibility(View.GONE);
            }
        }
    }

    static class PlainCell extends RecyclerView.ViewHolder {
        PlainCell(View view) {
            super(view);
        }
    }

    /**
     * A null list from the listener counts as empty, so the adapter shows zero rows.
     */
    private ArrayList<QuestionListCellInfo> rows() {
        ArrayList<QuestionListCellInfo> rows = mListener.questionListRVAdapter_rowsData();
        return rows == null ? new ArrayList<>() : rows;
    }

    @Override
    public int getItemViewType(int position) {
        // The enum's int is the view type, and onCreateViewHolder maps it back to a layout.
        return rows().get(position).mType.value;
    }

    @Override
    public int getItemCount() {
        return rows().size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == QuestionListCellInfo.Type.Question.value) {
            return new QuestionCell(inflater.inflate(R.layout.cell_question_list_question, parent, false));
        } else if (viewType == QuestionListCellInfo.Type.Notification.value) {
            return new QuestionCell(inflater.inflate(R.layout.cell_question_list_notification, parent, false));
        } else if (viewType == QuestionListCellInfo.Type.Text.value) {
            // Text rows in this list ignore taps.
            return TextDoubleCell.newInstance(parent, position -> { });
        } else if (viewType == QuestionListCellInfo.Type.LoadMore.value || viewType == QuestionListCellInfo.Type.LoadStart.value) {
            return new PlainCell(inflater.inflate(R.layout.cell_spinner, parent, false));
        } else if (viewType == QuestionListCellInfo.Type.TopSeparator.value) {
            return new PlainCell(inflater.inflate(R.layout.cell_separator, parent, false));
        }
        // Any type not matched above, which here means EmptySpacing, gets a spacer row.
        return EmptySpacingCell.newInstance(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        QuestionListCellInfo info = rows().get(position);
        if (info.mType == QuestionListCellInfo.Type.Question || info.mType == QuestionListCellInfo.Type.Notification) {
            ((QuestionCell) holder).customizeWithInfo(info);
        } else if (info.mType == QuestionListCellInfo.Type.Text) {
            TextDoubleCell cell = (TextDoubleCell) holder;
            cell.setText0(info.mText0);
            cell.setText1(info.mText1);
            if (info.mUseDynamicFontType) {
                mSettings.setFontSize(cell.binding.textView1);
            }
        } else if (info.mType == QuestionListCellInfo.Type.LoadMore) {
            // Binding a load row is what triggers the fetch. A row can be bound again after a
            // notify, so the listener can be called more than once for it.
            mListener.questionListRVAdapter_onLoadMoreShowing();
        } else if (info.mType == QuestionListCellInfo.Type.LoadStart) {
            mListener.questionListRVAdapter_onLoadStartShowing();
        }
        // The first row asks for newer questions when the processor says the start isn't reached.
        if (position == 0 && info.mShouldCellLoadNew && info.mType != QuestionListCellInfo.Type.LoadStart) {
            mListener.questionListRVAdapter_onLoadStartShowing();
        }
    }
}
