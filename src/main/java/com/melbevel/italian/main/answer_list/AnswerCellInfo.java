/*
 * A plain holder for one row of the question screen: type says which kind of row it is, and the
 * other public fields are filled in by the code that builds the row.
 */
package com.melbevel.italian.main.answer_list;

import com.melbevel.italian.data.model.Answer;
import com.melbevel.italian.data.model.Question;

/** One row of the question screen. */
public class AnswerCellInfo {
    public enum Type {
        Question(0),
        Notification(1),
        Answer(2),
        Loading(3),
        ButtonSingle(4),
        Text(5),
        Logo(6);

        /**
         * Gives each kind a fixed int, such as a view type, that does not depend on declaration
         * order.
         */
        public final int value;

        Type(int val) {
            value = val;
        }
    }

    public Type type;
    public Question question;
    public Question quotedQuestion;
    public Answer answer;
    public String answerWithoutDisclaimer;
    public String string0;
    public String string1;
    public String categoryNamesText;
    public boolean shouldShowLogo;

    /**
     * Package-private, so rows are built only inside answer_list, and each starts with all other
     * fields null or false.
     */
    AnswerCellInfo(Type type) {
        this.type = type;
    }
}
