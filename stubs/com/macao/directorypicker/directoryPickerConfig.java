/*
 * Small working replacement for the folder picker library com.macao.directorypicker, which no
 * registry serves: the keys of the extras that directoryPicker is started with and answers with.
 */
package com.macao.directorypicker;

public class directoryPickerConfig {
    public static final int GET_DIRECTORY_FROM_RESULTS = 1;
    public static final int ALLOW_READ_EXTERNAL_STORAGE = 2;
    public static final int ACTIVITY_CODE_REQUEST = 3;
    public static final int CREATE_NEW_DIRECTORY_WITH_THIS_NAME = 4;
}
