/*
 * Three-way answer to a question that can be cancelled.
 */
package com.zallador.naturalone.natural.auxiliary.miscellaneous.external;

/**
 * The answer to a yes/no/cancel question.
 */
public enum EQueryResult {
    YES,
    NO,
    CANCEL
}
