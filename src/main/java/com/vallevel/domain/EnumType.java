package com.vallevel.domain;

/**
 * Enumerations the app reads from the server by name.
 */
public class EnumType {

    /**
     * What a question asks the student to attach: nothing, a voice recording, a photo or a
     * document.
     */
    public enum EnumRecordType {
        Nothing, Audio, Image, Documentation
    }

    /**
     * The kinds of message the class service pushes to a student over its socket.
     */
    public enum NotificationCode {
        StudentLoginSuccessfully,
        StudentLogout,
        SendQuestionToStudent,
        RedoQuestion,
        SetDisplayMode,
        StudentLoginFromOtherTerminal,
        StudentLimitOnline,
        StudentCompletedSession,
        CourseEnd
    }
}
