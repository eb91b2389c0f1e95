package com.garnerel.btingAction;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The score that the speaking and word pronunciation drills give a recognised text. */
public class gradeTest {
    @Test
    public void aPieceAtTheEndOfTheTextCounts() {
        // "ing", the end of "xing", is 3 of the 7 letters of "morning".
        assertEquals(42.9, grade.getGrade("morning", "xing"), 0.001);
    }
}
