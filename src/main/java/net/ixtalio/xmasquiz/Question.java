/*
 * Holds one quiz question's id, text and three answer strings; toString formats them as a numbered
 * block ending in a blank line.
 */
package net.ixtalio.xmasquiz;

/**
 * A quiz question with its three answers.
 */
public class Question {

	public int id;
	public String question;
	public String answer1;
	public String answer2;
	public String answer3;
	
	public String toString() {
		return "Question " + id + "\n" + question + "\n"
				+ "1. " + answer1 + "\n"
				+ "2. " + answer2 + "\n"
				+ "3. " + answer3 + "\n\n";
	}
}
