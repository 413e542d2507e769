/*
 * Backs up the screen recorder's settings as a small XML file for a host backup engine, which
 * drives the plugin through its lifecycle callbacks. onCreate builds the serializer, an in-memory
 * string writer and the settings handle, and onPrepare sets the target path under the engine's
 * backup root. onBackup then serializes the current settings into the writer and, unless a cancel
 * was seen, writes them as UTF-8 bytes through a file descriptor the host supplies. Each stage
 * reports progress as a single item, and onDestroy reports a result code chosen by the cancel
 * flag. onBackup writes nothing unless onPrepare has run first, because the path stays null until
 * then.
 */
package com.coloros.screenrecorder.backup;

import android.content.Context;
import android.os.Bundle;
import android.util.Xml;

import com.coloros.screenrecorder.util.AppContext;
import com.coloros.screenrecorder.util.AudioSupportChecker;
import com.coloros.screenrecorder.util.Log;
import com.coloros.screenrecorder.settings.RecorderSettings;
import com.heytap.backup.sdk.common.host.BREngineConfig;
import com.heytap.backup.sdk.component.BRPluginHandler;
import com.heytap.backup.sdk.component.plugin.BackupPlugin;
import com.heytap.backup.sdk.host.listener.ProgressHelper;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import org.xmlpull.v1.XmlSerializer;

public class ScreenRecorderBackupPlugin extends BackupPlugin {
    private final static String TAG = Log.buildTag("ScreenRecorderBackupPlugin");
    /**
     * Used for the newlines written between elements, so line endings follow the platform the
     * backup runs on.
     */
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");
    /**
     * Indent for the id container and, below, for its child settings elements; this is layout
     * only, since the restore parser acts on tag events and ignores whitespace text.
     */
    private static final String SUPER_TAG_INDENT = "    ";
    private static final String SUB_TAG_INDENT = "        ";
    /**
     * Holds the serialized XML between startXmlCompose and endXmlComposeToWrite; it is created
     * once in onCreate, and the serializer is bound to it in each compose.
     */
    private StringWriter mStringWriter;
    private XmlSerializer mXmlSerializer;
    /**
     * Both paths are set only in onPrepare; onBackup checks the file path for null to skip
     * composing and writing when preparation has not run.
     */
    private String mScreenRecorderDataRoot;
    private String mScreenRecorderBackupFile;
    private Context mContext;
    private RecorderSettings mSettingDataMgr;

    //是否取消备份，默认false
    private boolean mBpCancel = false;

    /**
     * Must run before any other callback, because every later method uses the serializer, writer
     * and settings handle set here.
     */
    @Override
    public void onCreate(Context context, BRPluginHandler pluginHandler, BREngineConfig engineConfig) {
        super.onCreate(context, pluginHandler, engineConfig);
        mContext = context;
        mXmlSerializer = Xml.newSerializer();
        mStringWriter = new StringWriter();
        mSettingDataMgr = RecorderSettings.getInstance(mContext.getApplicationContext());
    }


    /**
     * Reports one item and a fixed preview size without reading any settings, so the estimate does
     * not depend on what will be written.
     */
    @Override
    public Bundle onPreview(Bundle data) {
        Bundle result = new Bundle();
        ProgressHelper.putMaxCount(result, 1);
        ProgressHelper.putPreviewDataSize(result, 12288L);
        return result;
    }

    /**
     * 预先准备备份文件路径
     */
    @Override
    public Bundle onPrepare(Bundle data) {
        Log.debug(TAG, " backup onPrepare");
        Bundle result = new Bundle();
        ProgressHelper.putMaxCount(result, 1);

        // The relative path Setting/ScreenRecorder/screenRecorder.xml must match the one
        // ScreenRecorderRestorePlugin builds under the restore root, so the two must change
        // together; e.g. root /r with separator / gives
        // /r/Setting/ScreenRecorder/screenRecorder.xml.
        mScreenRecorderDataRoot = getBREngineConfig().getBackupRootPath() + File.separator
                + "Setting" + File.separator + "ScreenRecorder";

        mScreenRecorderBackupFile = mScreenRecorderDataRoot + File.separator + "screenRecorder.xml";

        Log.debug(TAG , " backup File Path: "+mScreenRecorderBackupFile );

        return result;
    }

    /**
     * 备份
     */
    @Override
    public void onBackup(Bundle data) {
        Log.debug(TAG, "onBackup");
        // Null means onPrepare was skipped, so nothing is composed or written, but progress below
        // is still reported as complete.
        if (mScreenRecorderBackupFile != null) {
            //开始拼接xml字符串
            startXmlCompose();
            //获取xml字符串并写入备份文件
            endXmlComposeToWrite();
        }
        /**
         * 备份的进度
         */
        Bundle result = new Bundle();
        // Progress is reported as 1 of 1 whether the file was written, skipped or cancelled.
        ProgressHelper.putMaxCount(result, 1);
        ProgressHelper.putCompletedCount(result, 1);
        getPluginHandler().updateProgress(result);
    }


    @Override
    public void onPause(Bundle data) {
    }

    /**
     * 取消备份时，会调onCancel()
     */
    @Override
    public void onCancel(Bundle data) {
        Log.debug(TAG, "onCancel");
        // Only sets the flag; endXmlComposeToWrite checks it just before writing, so a cancel that
        // arrives after the write leaves the file in place.
        mBpCancel = true;
    }

    @Override
    public void onContinue(Bundle data) {

    }

    /**
     * 备份资源释放
     */
    @Override
    public Bundle onDestroy(Bundle data) {
        Log.debug(TAG, "onDestroy");
        // 取消时结果为3，否则为1
        Bundle result = new Bundle();
        // The flag is never reset, so once cancelled every later onDestroy on this instance
        // reports the cancel code.
        ProgressHelper.putBRResult(result, mBpCancel ? 3 : 1);
        ProgressHelper.putMaxCount(result, 1);
        ProgressHelper.putCompletedCount(result, 1);
        return result;
    }


    /************************************  拼接xml文件开始  ***********************************************/

    /**
     * 保存数据到内存的xml文件
     */
    private void startXmlCompose() {
        Log.debug(TAG, " backup startXmlCompose");
        try {
            // Binds the serializer to the shared writer; everything emitted below goes into
            // mStringWriter as text, and nothing touches disk in this method.
            mXmlSerializer.setOutput(mStringWriter);
            //开始文档，设置编码,standalone=true
            mXmlSerializer.startDocument("UTF-8", true);
            // Newline after the XML declaration so the root element starts on its own line.
            mXmlSerializer.text(LINE_SEPARATOR);

            //Step 1:根节点
            mXmlSerializer.startTag(null, "screen_recorder");

            //Step 2:同级子节点
            addNewlineAndIndent(SUPER_TAG_INDENT);
            mXmlSerializer.startTag(null, "id");

            //子节点
            addNewlineAndIndent(SUB_TAG_INDENT);
            mXmlSerializer.startTag(null, "version_id");
            // Version 2 marks a device on the new resolution scheme and 1 any other device; the
            // restore side compares this with its own device to shift levels, e.g. a level-2
            // backup from a version-2 device restores as level 1 on an old-scheme device.
            int versionId=AudioSupportChecker.isNewResolutionScheme(AppContext.getContext())?2:1;
            mXmlSerializer.text(String.valueOf(versionId));
            mXmlSerializer.endTag(null, "version_id");

            addNewlineAndIndent(SUB_TAG_INDENT);
            mXmlSerializer.startTag(null, "recording_settings_record_touches");
            // Booleans are stored as 1 or 0; the restore side treats only 1 as true.
            mXmlSerializer.text(String.valueOf(mSettingDataMgr.isShowTouchPoints(mContext) ? 1 : 0));
            mXmlSerializer.endTag(null, "recording_settings_record_touches");

            addNewlineAndIndent(SUB_TAG_INDENT);
            mXmlSerializer.startTag(null, "recording_settings_enable_camera");
            mXmlSerializer.text(String.valueOf(mSettingDataMgr.isCameraEnabled() ? 1 : 0));
            mXmlSerializer.endTag(null, "recording_settings_enable_camera");


            addNewlineAndIndent(SUB_TAG_INDENT);
            mXmlSerializer.startTag(null, "recording_settings_audio_source");
            mXmlSerializer.text(String.valueOf(mSettingDataMgr.getAudioSource()));
            mXmlSerializer.endTag(null, "recording_settings_audio_source");

            // A level below 3 is written as a plain resolution level, exactly 3 writes the custom
            // flag plus custom resolution and bit-rate levels instead, and a level above 3 writes
            // none of these elements; e.g. level 1 produces only
            // recording_settings_resolution_level with text 1.
            if (mSettingDataMgr.getResolutionLevel() < 3) {
                addNewlineAndIndent(SUB_TAG_INDENT);
                mXmlSerializer.startTag(null, "recording_settings_resolution_level");
                mXmlSerializer.text(String.valueOf(mSettingDataMgr.getResolutionLevel()));
                mXmlSerializer.endTag(null, "recording_settings_resolution_level");
            } else if (mSettingDataMgr.getResolutionLevel() == 3) {
                addNewlineAndIndent(SUB_TAG_INDENT);
                mXmlSerializer.startTag(null, "recording_settings_custom_resolution_flag");
                // Written as the text true, which the restore side reads with
                // Boolean.parseBoolean; when this element is absent, the restored custom flag
                // stays false.
                mXmlSerializer.text(String.valueOf(true));
                mXmlSerializer.endTag(null, "recording_settings_custom_resolution_flag");

                addNewlineAndIndent(SUB_TAG_INDENT);
                mXmlSerializer.startTag(null, "recording_settings_custom_resolution_level");
                mXmlSerializer.text(String.valueOf(mSettingDataMgr.getCustomResolutionLevel()));
                mXmlSerializer.endTag(null, "recording_settings_custom_resolution_level");

                addNewlineAndIndent(SUB_TAG_INDENT);
                mXmlSerializer.startTag(null, "recording_settings_custom_bit_rate_level");
                mXmlSerializer.text(String.valueOf(mSettingDataMgr.getCustomBitRateLevel()));
                mXmlSerializer.endTag(null, "recording_settings_custom_bit_rate_level");
            }

            addNewlineAndIndent(SUB_TAG_INDENT);
            mXmlSerializer.startTag(null, "recording_settings_frame_rate");
            mXmlSerializer.text(String.valueOf(mSettingDataMgr.getFrameRate()));
            mXmlSerializer.endTag(null, "recording_settings_frame_rate");

            addNewlineAndIndent(SUB_TAG_INDENT);
            mXmlSerializer.startTag(null, "recording_video_encoding");
            mXmlSerializer.text(String.valueOf(mSettingDataMgr.getVideoEncoding()));
            mXmlSerializer.endTag(null, "recording_video_encoding");

            // Newline and outer indent before closing id, so the closing tag lines up with the
            // opening one.
            addNewlineAndIndent(SUPER_TAG_INDENT);
            mXmlSerializer.endTag(null, "id");

            mXmlSerializer.text(LINE_SEPARATOR);
            mXmlSerializer.endTag(null, "screen_recorder");

            //结束文档
            mXmlSerializer.endDocument();
        } catch (Exception e) {
            // Serializer exceptions are only logged; the method returns normally and onBackup goes
            // on to the write step with whatever text the writer holds.
            Log.error(TAG, "startXmlCompose" + e.getMessage());
        }
    }

    /**
     * 备份最后写文件到本地
     */
    private void endXmlComposeToWrite() {
        String busString = null;
        //判断是否取消备份
        if (!mBpCancel) {
            // The whole document is taken from the writer as one string.
            busString = mStringWriter.toString();
            if (busString != null) {
                Log.debug(TAG, " backup endXmlComposeToWrite writeToFile: " + busString);
                // Encoded as UTF-8 to match the encoding named in the XML declaration.
                writeToFile(mScreenRecorderBackupFile, busString.getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    /**
     * 写入换行和缩进
     *
     * @param indent
     */
    private void addNewlineAndIndent(String indent) {
        // Whitespace is emitted as text between elements; a failure here is logged, and
        // composition continues with the next element.
        try {
            mXmlSerializer.text(LINE_SEPARATOR);
            mXmlSerializer.text(indent);
        } catch (Exception e) {
            Log.debug(TAG, " backup addNewlineAndIndent   e " + e.getMessage());
        }
    }

    /**
     * 将内容写到文件
     *
     * @param filePath
     * @param data
     */
    private void writeToFile(String filePath, byte[] data) {
        Log.debug(TAG, " backup writeToFile start");
        FileOutputStream outputStream = null;
        try {
            Log.debug(TAG, "getFileDescriptor: start");
            // The host hands out the descriptor for the path, and this class never opens the path
            // itself; a null descriptor ends the write with nothing written.
            FileDescriptor fileDescriptor = getFileDescriptor(filePath);
            Log.debug(TAG, "getFileDescriptor: end");

            if (fileDescriptor == null) {
                Log.debug(TAG, " file not exists");
                return;
            }

            Log.debug(TAG, "new File : begin");
            // The stream wraps the host's descriptor, so closing it in finally also closes that
            // descriptor.
            outputStream = new FileOutputStream(fileDescriptor);
            Log.debug(TAG, "new File : end");

            Log.debug(TAG, "write outputStream: start");
            outputStream.write(data, 0, data.length);
            Log.debug(TAG, "write outputStream: end");

            Log.debug(TAG, " backup outputStream flush:  start");
            outputStream.flush();
            Log.debug(TAG, " backup outputStream flush:  end");
        } catch (Throwable e) {
            Log.debug(TAG, "writeToFile exception: " + e.getMessage());
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (Throwable e) {
                Log.error(TAG, "finally exception: " + e.getMessage());
            }

        }
    }

}
