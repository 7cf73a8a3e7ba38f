package com.android.pwel.pwel.model;

/**
 * Only used as the element type of an unused list in HomeActivity.
 */
public class MoreMenuItemModel {
}
