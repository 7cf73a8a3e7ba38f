/*
 * Empty class with no fields or methods.
 */
package com.android.pwel.pwel.model;

public class EatHistoryDayModel {
}
