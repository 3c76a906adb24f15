package com.melbevel.italian.main.question_list;

import com.melbevel.italian.data.model.Question;

/** One row of a question list, as the processor lays it out. */
public class QuestionListCellInfo {
    /**
     * onCreateViewHolder matches on value as the view type, so values must stay distinct.
     */
    public enum Type {
        Question(0),
        Notification(1),
        EmptySpacing(2),
        TopSeparator(3),
        LoadMore(4),
        LoadStart(5),
        Text(6);

        public final int value;

        Type(int val) {
            value = val;
        }
    }

    /** A row's background; rows that set none have the base background. */
    public enum BackgroundType {
        Gold,
        Red
    }

    public Type mType;
    public Question mQuestion;
    public boolean mShowUnreadCircle;
    /**
     * The adapter reads this only on row 0, where it asks the listener for newer questions on
     * bind.
     */
    public boolean mShouldCellLoadNew;
    public String mText0;
    public String mText1;
    public boolean mUseDynamicFontType;
    /**
     * Null means the base background.
     */
    public BackgroundType mBackgroundType;
    public boolean mShowAlarm;
    public boolean mLockedByMe;

    public QuestionListCellInfo() {
    }
}
