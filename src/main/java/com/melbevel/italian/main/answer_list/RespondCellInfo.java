/*
 * Each row type fills its own fields. Question rows use question and quotedQuestion, Answer rows
 * use answer and answerWithoutDisclaimer, and the editor row uses responseText, canAddAttachment
 * and isAsker. AttachmentRow uses attachmentInfo, and EmptySpacing uses none.
 */
package com.melbevel.italian.main.answer_list;

import com.melbevel.italian.data.model.Answer;
import com.melbevel.italian.data.model.Question;
import com.melbevel.italian.main.AttachmentInfo;

/** One row of the respond screen. */
public class RespondCellInfo {
    public enum Type {
        Question(0),
        Answer(1),
        Respond(2),
        AttachmentRow(3),
        EmptySpacing(4);

        /**
         * The type's int, 0 to 4, one for each constant.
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
    public String responseText;
    public boolean canAddAttachment;
    public boolean isAsker;
    public AttachmentInfo attachmentInfo;

    RespondCellInfo(Type type) {
        this.type = type;
    }
}
