/*
 * Stand-in for the unserved material-dialogs library (com.afollestad.materialdialogs), written from
 * this app's calls. Which dialog button was pressed.
 */
package com.afollestad.materialdialogs;

public enum DialogAction {
    POSITIVE,
    NEUTRAL,
    NEGATIVE
}
