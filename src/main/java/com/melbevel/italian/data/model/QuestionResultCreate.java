/*
 * Holds the question written by Question.createFromJSON and whether its row was newly created.
 */
package com.melbevel.italian.data.model;

public class QuestionResultCreate {
    public Question question;
    public boolean isNew;
}
