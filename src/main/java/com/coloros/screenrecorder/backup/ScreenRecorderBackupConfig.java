/*
 * Gathers the constants for backup and restore: the module id, the backup file name and title, XML
 * tag and attribute names, root folder names, and numeric limits. All of them are public static
 * final values.
 */
package com.coloros.screenrecorder.backup;

/**
 * 备份恢复的常量配置.
 */

public class ScreenRecorderBackupConfig {

    public static final int SCREEN_RECORDER_BACKUP_ID = 1010;
    public static final String SCREEN_RECORDER_BACKUP_FILE = "screenRecorder.xml";
    public static final String SCREEN_RECORDER_BACKUP_FILE_TITLE = "screenRecorder";

    public static final String TAG_SCREEN_RECORDER = "screen_recorder";
    public static final String TAG_SCREEN_RECORDER_ID = "id";

    public static final String SCREEN_RECORDER_ROOT_FOLDER = "ScreenRecorder";
    public static final String PHONE_MANAGER_ROOT_FOLDER = "Setting";
    public static final long EVENTS_NUM = 2048;
    public static final int MAX_COUNT = 1;
    public static final long TWO_KB = 6;

}
