/*
 * Lists the three outcomes a purchase attempt can report.
 */
package com.sytazo.plumberconnect;

public enum PurchaseResult {
    SUCCEED,
    ALREADY_TAKEN,
    NOT_ENOUGH_COINS;
}
