package com.vallevel.myEnum;

/**
 * The kinds of session question, by the type name the server gives each question.
 */
public enum QuestionType {
    SingleChoice,
    MultipleChoice,
    FillBlank,
    OpenEnded,
    PaintIn,
    PaintOut,
    Game,
    CustomedCar,
    CustomedCoin,
    CustomedShape,
    CustomedFruit,
    EBook,
    WebPage,
    Video,
    Documentation
}
