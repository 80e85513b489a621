/*
 * Holds an account's safety questions and answers as SSOHelper.getSafeQuestionMore returns them
 * for a login ID. In the tests the quiz and answer given at registration come back as selfQuiz and
 * selfAnswer, and recruitUserInfo later replaces the quiz.
 */
package com.hc360.sso;

import java.io.Serializable;

/**
 * An account's safety questions and answers; SSOHelper.getSafeQuestionMoreTypeDesc() names its XML type.
 */
public class SafeQuestionMore implements Serializable {

	private static final long serialVersionUID = 1L;
	private String selfQuiz;
	private String selfAnswer;
	/**
	 * Capitalised field names are kept as they stand, and the getters and setters match them.
	 */
	private String QuestionA;
	private String AnswerA;
	private String QuestionB;
	private String AnswerB;

	public String getSelfQuiz() {
		return selfQuiz;
	}

	public void setSelfQuiz(String selfQuiz) {
		this.selfQuiz = selfQuiz;
	}

	public String getSelfAnswer() {
		return selfAnswer;
	}

	public void setSelfAnswer(String selfAnswer) {
		this.selfAnswer = selfAnswer;
	}

	public String getQuestionA() {
		return QuestionA;
	}

	public void setQuestionA(String QuestionA) {
		this.QuestionA = QuestionA;
	}

	public String getAnswerA() {
		return AnswerA;
	}

	public void setAnswerA(String AnswerA) {
		this.AnswerA = AnswerA;
	}

	public String getQuestionB() {
		return QuestionB;
	}

	public void setQuestionB(String QuestionB) {
		this.QuestionB = QuestionB;
	}

	public String getAnswerB() {
		return AnswerB;
	}

	public void setAnswerB(String AnswerB) {
		this.AnswerB = AnswerB;
	}

}
