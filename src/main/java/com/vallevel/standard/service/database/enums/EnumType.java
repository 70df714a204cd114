/*
 * Maps the server's integer codes to enum constants. Each constant keeps its code in value, and
 * valueOf(int) scans values() for the first match.
 */
package com.vallevel.standard.service.database.enums;

/** Question and recording types, numbered in the order the server lists them. */
public class EnumType {

    public enum EnumQuestionType {
        SingleChoice(1), MultipleChoice(2), FillBlank(3), OpenEnded(4), PaintIn(5), PaintOut(6), EBook(10);

        public final int value;

        EnumQuestionType(int value) {
            this.value = value;
        }

        /**
         * This overloads the compiler-made valueOf(String); it matches the numeric code, not the
         * constant's name.
         */
        public static EnumQuestionType valueOf(int value) {
            for (EnumQuestionType type : values()) {
                if (type.value == value)
                    return type;
            }
            // An unknown code yields null rather than an exception, so callers must check the
            // result. For example, 7 gives null, because the question codes jump from 6 to 10.
            return null;
        }
    }

    public enum EnumSessionRecordType {
        Audio(1), Image(2), Documentation(3);

        public final int value;

        EnumSessionRecordType(int value) {
            this.value = value;
        }

        public static EnumSessionRecordType valueOf(int value) {
            for (EnumSessionRecordType type : values()) {
                if (type.value == value)
                    return type;
            }
            return null;
        }
    }
}
