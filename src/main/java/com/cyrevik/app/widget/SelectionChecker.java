/*
 * Answers whether the given position counts as selected.
 */
package com.cyrevik.app.widget;

public interface SelectionChecker {
    public boolean isSelectedPosition(int position);
}
