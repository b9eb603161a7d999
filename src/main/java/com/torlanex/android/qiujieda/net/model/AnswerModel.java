/*
 * Plain public-field holder for three strings (answer, comment and analysis), all null until
 * assigned.
 */
package com.torlanex.android.qiujieda.net.model;

public class AnswerModel {
    public String answer;
    public String comment;
    public String analysis;
}
