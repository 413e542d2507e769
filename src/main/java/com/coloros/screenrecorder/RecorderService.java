/*
 * Runs one screen recording as a foreground service. onCreate reads the saved options and
 * registers receivers, observers and listeners; onStartCommand shows a three-second countdown in
 * the floating controller; startRecording then sizes the video, opens a media projection and
 * starts a ScreenRecorder that writes a .tmp file. While recording, ElapsedTimeTask on its own
 * thread posts a tick each second and checks file size and free space every ten seconds, and
 * ServiceHandler carries this work to the main thread as numbered messages. Every stop path
 * reaches message 15, which stops the recorder; the recorder's release callback posts message 9,
 * and stopSelf leads to onDestroy. onDestroy undoes the setup and either deletes the file after an
 * error or renames it to .mp4 and inserts it into MediaStore asynchronously, with
 * InsertQueryHandler handing the new Uri back to the floating controller.
 */
package com.coloros.screenrecorder;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.OppoWhiteListManager;
import android.app.Service;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.provider.DocumentFile;
import android.telecom.TelecomManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.coloros.screenrecorder.codec.AudioFormat;
import com.coloros.screenrecorder.codec.CodecProfiles;
import com.coloros.screenrecorder.codec.ScreenRecorder;
import com.coloros.screenrecorder.codec.VideoFormat;
import com.coloros.screenrecorder.device.DeviceCapabilities;
import com.coloros.screenrecorder.device.FloatWindow;
import com.coloros.screenrecorder.device.GameZoneQuery;
import com.coloros.screenrecorder.device.RecorderDialogManager;
import com.coloros.screenrecorder.device.SdCardFileUtils;
import com.coloros.screenrecorder.device.StatisticsReporter;
import com.coloros.screenrecorder.device.StorageUtils;
import com.coloros.screenrecorder.log.AppLog;
import com.coloros.screenrecorder.notify.NotificationHelper;
import com.coloros.screenrecorder.settings.AppSettings;
import com.coloros.screenrecorder.view.QuickToast;
import com.oppo.statistics.OppoStatistics;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class RecorderService extends Service implements FloatWindow.FloatActionListener {
    /**
     * Maps each runtime permission the recorder checks to the string resource that names it in the
     * permission dialog. checkLackPermissions walks this map, so an entry added here adds both the
     * check and its label.
     */
    static final HashMap<String, Integer> permissionResIds = new HashMap<>();
    /**
     * Formats the start time for the file name and is only used in startRecording. Locale.US keeps
     * the digits ASCII whatever the device locale is.
     */
    private final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US);
    /**
     * Comma-separated list of the packages seen during the recording: first the top package at
     * start, then ", " plus each next package from app-change broadcasts. onDestroy reports it as
     * app_package. It is created lazily wherever it is used, so null means nothing has been added
     * yet.
     */
    private StringBuilder packageNames = null;
    private int screenWidth;
    private int screenHeight;
    private String countdownText;
    private int elapsedSeconds;
    private int recorderBitrate;
    /**
     * Counts ticks inside the ten-tick cycle that alternates file size and elapsed time once
     * largeFile is set. ServiceHandler resets it to 0 at 10.
     */
    private int splitCount;
    /**
     * Next file-size step, in GiB, for the size reminder. It starts at 5 and grows by 5 each time
     * the file passes it, so reminders come at 5, 10, 15 GiB and so on.
     */
    private int splitSizeGb;
    private long fileSize;
    /**
     * True from a successful recorder start until a stop request. ElapsedTimeTask loops on it from
     * another thread, and startRecording will not start a second recorder while it is set.
     */
    private boolean recording;
    /**
     * Set when the recorder fails to start or the SD card is ejected. onDestroy then deletes the
     * video file and reports an error stop instead of publishing the file.
     */
    private boolean recordError;
    /**
     * Set once the file passes the large-size threshold checked in ElapsedTimeTask. From then on
     * the timer display alternates between size and time.
     */
    private boolean largeFile;
    /**
     * Tells which of the two values the alternating display is showing; it starts with the size.
     */
    private boolean showingFileSize;
    private boolean showCamera;
    /**
     * One-shot flags. The FAT-size warning (message 14) and the internal threshold dialog (message
     * 11) are each sent at most once per recording, although the size check repeats every ten
     * seconds.
     */
    private boolean fatWarnPending;
    private boolean storageWarnPending;
    /**
     * Set by message 12. onDestroy then starts RecordOneMoreService after tearing this recording
     * down.
     */
    private boolean startOneMore;
    /**
     * Lets cameraCallback ignore the first camera-unavailable event; only later events remove the
     * camera view.
     */
    private boolean cameraUnavailable;
    /**
     * Chosen once in onCreate. It selects SD card or shared DCIM storage for the temporary
     * directory, the final directory, the free-space checks and the delete and rename fallbacks.
     */
    private boolean useSdCard;
    /**
     * initOrientation is the rotation the camera view was laid out for, and lastRotation is the
     * rotation the orientation listener saw last. setOrientation sets both to the same value.
     */
    int initOrientation;
    int lastRotation;
    private Context appContext;
    private Intent entranceIntent;
    private ArrayList<String> lackPermissions;
    private int audioSource;
    private int videoResolution;
    private int videoOrientation;
    private PhoneStateListener phoneStateListener;
    private CountDownTimer countDownTimer;
    private QuickToast recorderToast;
    private InsertQueryHandler insertHandler;
    private ServiceHandler handler;
    private RecorderReceiver receiver;
    private ScreenRecorder screenRecorder;
    FloatWindow recorderController;
    private OrientationEventListener orientationListener;
    private AppSettings settings;
    private AudioManager audioManager;
    private TelephonyManager telephonyManager;
    private ContentResolver contentResolver;
    private GameZoneQuery gameZoneQuery;
    private String recordSuffix;
    private String recordName;
    private String videoFileName;
    private String videoFilePath;
    private Uri videoUri;
    private CameraManager cameraManager;
    private MediaProjection mediaProjection;
    private ComponentCallbacks configurationCallbacks;
    private ScreenRecorder.ScreenRecorderCallback recorderCallback = new ScreenRecorder.ScreenRecorderCallback() {
        @Override
        public final void onRelease() {
            AppLog.debug("ScreenRecorder release send stop Service");
            // Runs once the ScreenRecorder has released its resources after stop(). Message 9 then
            // stops the service 300 ms later, so onDestroy, which renames and publishes the file,
            // runs only after the recorder has let go of it.
            handler.sendEmptyMessageDelayed(9, 300);
        }
    };

    private ContentObserver settingsObserver = new ContentObserver(new Handler()) {
        @Override
        public final void onChange(boolean selfChange) {
            // Watches the navigation-bar hide setting. Any queued message 7 is removed before a
            // new one is posted 100 ms later, so a burst of changes collapses into a single
            // snapToEdge check.
            handler.removeMessages(7);
            handler.sendEmptyMessageDelayed(7, 100);
            super.onChange(selfChange);
        }
    };
    private CameraManager.AvailabilityCallback cameraCallback = new CameraManager.AvailabilityCallback() {
        @Override
        public final void onCameraUnavailable(String cameraId) {
            super.onCameraUnavailable(cameraId);
            // The first camera-unavailable event only sets the flag. From the second one on, if
            // the camera view is shown and the camera option is on, the view is removed and this
            // callback unregisters itself.
            if (!cameraUnavailable) {
                cameraUnavailable = true;
            } else if (recorderController.isCameraViewAdded() && showCamera) {
                recorderController.removeCameraView();
                cameraManager.unregisterAvailabilityCallback(cameraCallback);
            }
        }
    };

    static {
        // Four permissions are checked before each start: camera, audio recording, external
        // storage writes and phone state.
        permissionResIds.put(Manifest.permission.CAMERA, R.string.color_runtime_access_camera);
        permissionResIds.put(Manifest.permission.RECORD_AUDIO, R.string.color_runtime_record_audio);
        permissionResIds.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, R.string.color_runtime_write_external_storage);
        permissionResIds.put(Manifest.permission.READ_PHONE_STATE, R.string.color_runtime_phone_state);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onCreate() {
        super.onCreate();
        // Resets all recording state explicitly. splitSizeGb starts at the first 5 GiB reminder
        // step, and showingFileSize makes a large file show its size first.
        screenWidth = 0;
        screenHeight = 0;
        elapsedSeconds = 0;
        recorderBitrate = 0;
        splitCount = 0;
        splitSizeGb = 5;
        recording = false;
        recordError = false;
        largeFile = false;
        showingFileSize = true;
        showCamera = false;
        fatWarnPending = true;
        storageWarnPending = true;
        startOneMore = false;
        cameraUnavailable = false;
        useSdCard = false;
        appContext = getApplicationContext();
        appContext.setTheme(R.style.DialogTheme);
        // The service enters the foreground before any other setup. From API 26 the notification
        // comes from NotificationHelper, whose cancelStartRecordingNotification runs in onDestroy.
        // Older releases get a bare low-priority notification under the same id, 2003.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(2003,
                    NotificationHelper.getInstance(appContext).buildStartRecordingNotification());
        } else {
            Notification.Builder builder = new Notification.Builder(appContext);
            builder.setPriority(Notification.PRIORITY_LOW);
            startForeground(2003, builder.build());
        }
        handler = new ServiceHandler(this);
        recorderController = FloatWindow.getInstance(appContext.getApplicationContext());
        recorderController.setHandler(handler);
        recorderController.setListener(this);
        settings = AppSettings.getInstance(appContext.getApplicationContext());
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        contentResolver = appContext.getContentResolver();
        gameZoneQuery = new GameZoneQuery(appContext);
        try {
            // Asks the platform's white-list manager to protect this package for 3600000 ms, which
            // is one hour. The catch covers builds where the class lacks this method or the caller
            // lacks the right. onDestroy removes the protection the same way.
            OppoWhiteListManager manager = new OppoWhiteListManager(appContext);
            manager.addStageProtectInfo("com.coloros.screenrecorder", 3600000L);
        } catch (NoSuchMethodError | SecurityException e) {
            AppLog.error("addStageProtect Exception = " + e);
        }
        // The camera overlay option is read once here. It decides, in message 3 and in onDestroy,
        // whether the camera view and its availability callback are added and removed.
        showCamera = settings.isEnableCamera();
        cameraManager = new CameraManager(appContext);
        insertHandler = new InsertQueryHandler(contentResolver, this);
        // Passing true also reports changes to descendant Uris. The observer is unregistered in
        // onDestroy.
        contentResolver.registerContentObserver(Settings.Secure.getUriFor("manual_hide_navigationbar"), true, settingsObserver);
        useSdCard = DeviceCapabilities.isRecordToSDCard(appContext);
        receiver = new RecorderReceiver();
        IntentFilter intents = new IntentFilter();
        intents.addAction("android.intent.action.SCREEN_OFF");
        intents.addAction("com.coloros.screenrecorder.ACTION_STOP_SCREEN_RECORDING");
        intents.addAction("android.intent.action.CLOSE_SYSTEM_DIALOGS");
        intents.addAction("android.intent.action.ACTION_SHUTDOWN");
        intents.addAction("receive_click_stop_recording");
        intents.addAction("reset_camera_size");
        // One receiver instance is registered under three filters: the plain actions here, the
        // eject action with a file scheme, and the app-change action behind a permission. The
        // single unregisterReceiver in onDestroy drops all three.
        registerReceiver(receiver, intents);
        IntentFilter storageFilter = new IntentFilter();
        // MEDIA_EJECT broadcasts carry a file: data Uri, and a filter with no data scheme does not
        // match intents that carry data. The scheme is therefore required for this action to
        // arrive.
        storageFilter.addDataScheme("file");
        storageFilter.addAction("android.intent.action.MEDIA_EJECT");
        registerReceiver(receiver, storageFilter);
        IntentFilter intentFilter = new IntentFilter();
        // The app-change action name differs by release; RecorderReceiver accepts either name.
        if (DeviceCapabilities.isSdk27OrLater()) {
            intentFilter.addAction("oppo.intent.action.ROM_APP_CHANGE");
        } else {
            intentFilter.addAction("android.intent.action.OPPO_ROM_APP_CHANGE");
        }
        // Only senders that hold this permission can deliver the app-change broadcast. The null
        // scheduler makes onReceive run on the main thread.
        registerReceiver(receiver, intentFilter, "oppo.permission.OPPO_COMPONENT_SAFE", null);
        if (appContext != null) {
            // Context.getDisplay() throws on a service or application context (API 30+); the
            // window manager's default display is the same one.
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            if (display != null) {
                // Records the starting display rotation as both the camera layout rotation and the
                // last seen rotation.
                setOrientation(display.getRotation());
                // Keeps the floating controller and the camera view in place after configuration
                // changes. The reference is kept so that onDestroy can unregister it.
                getApplicationContext().registerComponentCallbacks(configurationCallbacks = new ComponentCallbacks() {
                    public final void onConfigurationChanged(Configuration newConfig) {
                        if (recorderController.isFloatViewAdded()) {
                            recorderController.updateLayout();
                        }
                        if (recorderController.isCameraViewAdded()) {
                            recorderController.resetCameraPosition();
                        }
                    }

                    public final void onLowMemory() {
                    }
                });
                // Sensor callbacks fire on every small tilt, so the work below runs only when the
                // display rotation differs from lastRotation.
                orientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
                    public final void onOrientationChanged(int orientation) {
                        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                        if (display != null) {
                            int currentRotation = display.getRotation();
                            if (currentRotation != lastRotation) {
                                if (recorderController.isCameraViewAdded()) {
                                    // Before the camera is opened, its own rotation is not set, so
                                    // the display rotation drives the camera view size. Once it is
                                    // open, the camera's rotation drives the size, and the camera
                                    // orientation is reset from initOrientation to the current
                                    // display rotation.
                                    if (!recorderController.isCameraOpened()) {
                                        AppLog.debug("orientation changed and camera display orientation not set");
                                        AppLog.debug("reset init Orientation: " + display.getRotation());
                                        setOrientation(display.getRotation());
                                        recorderController.resetCameraViewSize(display.getRotation());
                                    } else {
                                        AppLog.debug("initOrientationByDisplayOrientation: " + recorderController.getCameraRotation());
                                        if (recorderController.getCameraRotation() != lastRotation) {
                                            recorderController.resetCameraViewSize(recorderController.getCameraRotation());
                                        }
                                        setOrientation(recorderController.getCameraRotation());
                                        recorderController.resetCameraOrientation(initOrientation, currentRotation);
                                    }
                                }
                                if (recorderController.isFloatViewAdded()) {
                                    recorderController.updateLayout();
                                }
                                // Updated last, so the checks above compare against the rotation
                                // from the previous change.
                                lastRotation = currentRotation;
                            }
                        }
                    }
                };
                orientationListener.enable();
            }
        }
        Intent recorderConnectIntent = new Intent("oppo.intent.action.BIND_RECORDING_SERVICE");
        recorderConnectIntent.setPackage("com.coloros.screenrecorder");
        // The user's "record touches" choice; the local point flag remembers that this recording
        // turned show_touches on.
        boolean showTouches = settings.isRecordTouches();
        videoResolution = settings.getResolutionLevel();
        settings.setLocalPointFlag(showTouches);
        // show_touches is a system setting shared with the rest of the device. onDestroy writes 0
        // back whatever value it had before.
        Settings.System.putInt(getContentResolver(), "show_touches", showTouches ? 1 : 0);
        audioSource = settings.getAudioSource();
        // Source 1 needs the internal-record feature; without it the recording falls back to
        // source 2. isAudioEnabled treats both as recording audio.
        if (!DeviceCapabilities.hasInternalRecordFeature(appContext) && audioSource == 1) {
            audioSource = 2;
        }
        videoOrientation = settings.getOrientation();
        AppLog.debug("Settings Data :  showTouches = " + showTouches + " showCamera = " + showCamera
                + " video resolution = " + videoResolution + " mAudioSource = " + audioSource + " mVideoOrientation = " + videoOrientation);
        TelecomManager telecomManager = (TelecomManager) getSystemService(Context.TELECOM_SERVICE);
        // Starting while a call is active and audio would be recorded shows the in-call toast,
        // which broadcasts the stop action. The receiver is already registered above, so this same
        // service stops itself. The permission check comes first because isInCall needs the
        // phone-state permission.
        if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                && telecomManager != null && telecomManager.isInCall() && isAudioEnabled()) {
            showIncallToast();
        }
        // The call listener is registered only when audio is recorded. audioSource does not change
        // after this point, so the isAudioEnabled test in onDestroy unregisters it exactly when it
        // was registered.
        if (isAudioEnabled()) {
            phoneStateListener = new CallStateListener();
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent starts no countdown and no recording.
        if (intent != null) {
            final String recorderEntrance = intent.getStringExtra("recorder_entrance");
            StatisticsReporter.reportStartEntrance(appContext, recorderEntrance);
            entranceIntent = intent;
            // Clears leftovers of earlier recordings from the SD temporary directory before a new
            // file is created there.
            if (useSdCard) {
                deleteTmpFiles();
            }
            // 3200 ms with 1000 ms ticks shows 3, 2 and 1. Each tick rounds the remaining seconds
            // to the nearest whole number: 2200 ms gives (int)(2.2 + 0.5) = 2, while a last tick
            // near 200 ms gives 0 and is skipped.
            countDownTimer = new CountDownTimer(3200L, 1000L) {
                @Override
                public final void onTick(long millisUntilFinished) {
                    int secondsLeft = (int) ((millisUntilFinished / 1000.0f) + 0.5f);
                    if (secondsLeft > 0) {
                        countdownText = Integer.toString(secondsLeft);
                        handler.sendEmptyMessage(1);
                    }
                }

                @Override
                public final void onFinish() {
                    // Message 4 ends the countdown look before recording starts. The elapsed-time
                    // thread starts after startRecording, so it already sees recording as true,
                    // and it exits at once if the start failed.
                    handler.sendEmptyMessage(4);
                    startRecording(entranceIntent);
                    new Thread(new ElapsedTimeTask()).start();
                }
            };
            // Message 3 is queued before the timer's first tick, so the floating controller, and
            // the camera view when enabled, exist when the first countdown text arrives through
            // message 1.
            handler.sendEmptyMessage(3);
            countDownTimer.start();
            // Tells other components that recording is starting; onDestroy sends the matching stop
            // broadcast.
            sendBroadcast(new Intent("com.coloros.screenrecorder.ACTION_RECORDER_START"));
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        AppLog.debug("onDestroy");
        // A countdown that is still running would otherwise call startRecording after the service
        // is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        AppLog.debug("handleStopRecording");
        // Undoes the output-capture audio parameter that startRecording set for source 1.
        if (audioSource == 1) {
            try {
                audioManager.setParameters("RecordFromOutput=0");
            } catch (Exception e) {
                AppLog.error("AudioManagerException: " + Log.getStackTraceString(e));
            }
        }
        // Cleared first so that ElapsedTimeTask leaves its loop.
        recording = false;
        recorderController.removeFloatView();
        if (showCamera) {
            recorderController.removeCameraView();
            cameraManager.unregisterAvailabilityCallback(cameraCallback);
        }
        Settings.System.putInt(getContentResolver(), "show_touches", 0);
        NotificationHelper.getInstance(appContext.getApplicationContext()).cancelStartRecordingNotification();
        // Stopping the projection ends screen capture. The field is cleared so the projection is
        // not stopped twice.
        if (mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection = null;
        }
        sendBroadcast(new Intent("com.coloros.screenrecorder.ACTION_RECORDER_STOP"));
        recorderController.onRecordStop();
        // After an error, the partial file is deleted and not published. Otherwise, a set path
        // means a file was created, and it is renamed and inserted.
        if (recordError) {
            deleteVideoFile();
            StatisticsReporter.reportStopReason(appContext, "error");
        } else if (videoFilePath != null) {
            // Runs before the values are built, so _data, _display_name and _size below describe
            // the final .mp4, not the .tmp file.
            renameVideoFileName();
            ContentValues values = new ContentValues();
            values.put("title", recordName);
            values.put("_display_name", videoFileName);
            values.put("mime_type", "video/mp4");
            values.put("_data", videoFilePath);
            values.put("width", screenWidth);
            values.put("height", screenHeight);
            values.put("resolution", screenWidth + "x" + screenHeight);
            values.put("_size", new File(videoFilePath).length());
            values.put("datetaken", System.currentTimeMillis());
            MediaMetadataRetriever retriever = null;
            long duration = 0;
            try {
                retriever = new MediaMetadataRetriever();
                retriever.setDataSource(videoFilePath);
                // The duration is in milliseconds. A missing value or parse failure falls
                // back to the counted seconds, e.g. 75 s becomes 75000 ms.
                duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            } catch (Exception e) {
                duration = elapsedSeconds * 1000;
            } finally {
                if (null != retriever) {
                    // release() declares IOException since API 29.
                    try {
                        retriever.release();
                    } catch (IOException e) {
                        AppLog.error("retriever release: " + e);
                    }
                }
            }
            // With no start and no app change the builder is still null; an empty builder then
            // reports an empty package list.
            if (packageNames == null) {
                packageNames = new StringBuilder();
            }
            String packages = packageNames.toString();
            boolean showTouches = settings.isRecordTouches();
            AppLog.debug("collectRecodeInfo: packageName = " + packages + ";time = " + duration
                    + ";showTouches = " + showTouches + ";showCamera = " + showCamera
                    + ";orientation = " + videoOrientation + ";videoResolutation = " + videoResolution
                    + ";audioSource = " + audioSource);
            Map<String, String> recordInfo = new HashMap<>();
            // The statistics event gets whole seconds, so 75400 ms is sent as 75.
            recordInfo.put("duration", Long.toString(duration / 1000L));
            recordInfo.put("app_package", packages);
            recordInfo.put("showTouches", showTouches ? "1" : "0");
            recordInfo.put("showCamera", showCamera ? "1" : "0");
            recordInfo.put("videoOrientation", String.valueOf(videoOrientation));
            recordInfo.put("videoResolution", String.valueOf(videoResolution));
            recordInfo.put("audioSource", String.valueOf(audioSource));
            OppoStatistics.onEvent(appContext, "STATISTICS_APP_ID", "collect_recorder_info", recordInfo);
            // A zero duration is left out of the MediaStore row rather than stored as 0.
            if (duration > 0) {
                values.put("duration", duration);
            }
            try {
                AppLog.debug("Async insert video info at time = " + SystemClock.elapsedRealtimeNanos());
                // The insert runs off the main thread. InsertQueryHandler.onInsertComplete later
                // receives the Uri and hands the finished file to the floating controller.
                insertHandler.startInsert(0, null, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            } catch (Exception e) {
                AppLog.error("startInsert exception: " + e);
                videoUri = null;
            }
        }
        try {
            // Set by message 12. The next recording starts in its own service only after this one
            // has stopped its recorder and queued its insert.
            if (startOneMore) {
                Intent oneMoreIntent = new Intent();
                oneMoreIntent.setClassName(appContext.getPackageName(), "com.coloros.screenrecorder.services.RecordOneMoreService");
                appContext.startService(oneMoreIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Drops queued messages, such as pending ticks, so none of them run against the destroyed
        // service. insertHandler is a separate handler, so its pending insert is not affected.
        handler.removeCallbacksAndMessages(null);
        try {
            new OppoWhiteListManager(appContext).removeStageProtectInfo("com.coloros.screenrecorder");
        } catch (NoSuchMethodError | SecurityException e) {
            AppLog.error("removeStageProtect Exception = " + e);
        }
        // Clears the record-touches marker that onCreate set.
        settings.setLocalPointFlag(false);
        contentResolver.unregisterContentObserver(settingsObserver);
        unregisterReceiver(receiver);
        if (configurationCallbacks != null) {
            getApplicationContext().unregisterComponentCallbacks(configurationCallbacks);
        }
        if (isAudioEnabled()) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        // Empties the temporary directory. After a successful stop, the file has already been
        // moved out of it above.
        deleteTmpFiles();
        orientationListener.disable();
        // Passing true also removes the notification that onCreate posted.
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    private boolean isAudioEnabled() {
        // Sources 1 and 2 record audio. Source 0 records none, and startRecording passes no audio
        // format for it.
        return audioSource == 2 || audioSource == 1;
    }

    private void checkLackPermissions() {
        // Rebuilt on each call. It holds the localized label of every permission in
        // permissionResIds that is not granted, and HashMap iteration decides the label order.
        lackPermissions = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : permissionResIds.entrySet()) {
            String permission = entry.getKey();
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                AppLog.info("checkLackPermissions lack : " + permission);
                lackPermissions.add(getString(entry.getValue()));
            }
        }
    }

    /**
     * Called when the countdown ends or when the floating button skips it. It checks permissions
     * and that no recording is running, stopping the service otherwise. It then sizes the video,
     * builds the temporary file path and starts a ScreenRecorder on a media projection made from
     * the intent's consent result.
     */
    private void startRecording(Intent intent) {
        AppLog.debug("RecorderService is in foreground: " + isServiceRunning(RecorderService.class));
        elapsedSeconds = 0;
        // Source 1 asks the audio manager to record from output, and onDestroy sets it back to 0.
        // This runs before the permission check, so the reset also happens when the service stops
        // for a missing permission.
        if (audioSource == 1) {
            try {
                audioManager.setParameters("RecordFromOutput=1");
            } catch (Exception e) {
                AppLog.error("AudioManagerException: " + e);
            }
        }
        // Any missing permission shows the dialog naming it and stops the service without
        // recording.
        checkLackPermissions();
        if (!lackPermissions.isEmpty()) {
            AppLog.debug("Stop and show permission-guid dialog");
            showPermissionDialog(lackPermissions);
            stopSelf();
        } else if (recording) {
            AppLog.debug("Stop for has been recording");
            stopSelf();
        } else {
            // The top package name becomes the file-name suffix. When the query gives null, no
            // suffix is added.
            if (gameZoneQuery != null) {
                recordSuffix = gameZoneQuery.getTopPackageName();
            }
            final DisplayMetrics metrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            assert windowManager != null;
            windowManager.getDefaultDisplay().getRealMetrics(metrics);
            screenWidth = metrics.widthPixels;
            screenHeight = metrics.heightPixels;
            // multiple is the long side divided by the short side, so it is at least 1; a
            // 1080x1920 display gives 1.7777778. The fixed widths below are therefore always the
            // short side, and the derived height is the long side.
            float multiple = (float) Math.max(screenWidth, screenHeight) / Math.min(screenWidth, screenHeight);
            // Level 2 gives a width of 540 with bitrate 3000000, level 1 gives 720 with 8000000,
            // and level 0 gives 1080 with 14000000. The height keeps the display's ratio, so 720 x
            // 1.7777778 gives 1280. Any other level keeps the real display size and the bitrate
            // field as it was.
            if (videoResolution == 2) {
                screenWidth = 540;
                screenHeight = (int) (screenWidth * multiple);
                recorderBitrate = 3000000;
            } else if (videoResolution == 1) {
                screenWidth = 720;
                screenHeight = (int) (screenWidth * multiple);
                recorderBitrate = 8000000;
            } else if (videoResolution == 0) {
                // When the platform test is true, the long side is fixed at 1920 and the short
                // side is derived: 1920 / 1.7777778 gives 1080. Both branches therefore give
                // 1080x1920 on a 16:9 display.
                if (!DeviceCapabilities.isMediaTekPlatform(appContext)) {
                    screenWidth = 1080;
                    screenHeight = (int) (screenWidth * multiple);
                } else {
                    screenHeight = 1920;
                    screenWidth = (int) (screenHeight / multiple);
                }
                recorderBitrate = 14000000;
            }
            AppLog.debug("mScreenWidth = " + screenWidth + " mScreenHeight = " + screenHeight + " mRecorderBitrate = " + recorderBitrate);
            long recordTime = System.currentTimeMillis();
            String date = dateFormat.format(new Date(recordTime));
            String dirName = "";
            // On the SD card the temporary directory lies under the app's own Android/data folder;
            // otherwise it is a hidden .tmp folder inside DCIM/Screenshots.
            if (useSdCard) {
                dirName = StorageUtils.getExternalSdPath(appContext) + "/Android/data/com.coloros.screenrecorder/Screenshots/.tmp/";
            } else {
                dirName = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/Screenshots/.tmp/";
            }
            File dir = new File(dirName);
            // Tries mkdirs first and the SD helper second. If both fail, it only logs, and
            // recording still goes ahead.
            if (!dir.exists() && !dir.mkdirs() && !SdCardFileUtils.makeDirs(appContext, dir)) {
                AppLog.error("crate dir failed");
            }
            recordName = "Record_" + date;
            if (recordSuffix != null) {
                recordName += "_" + recordSuffix;
            }
            // The recorder writes to Record_<start time>[_<suffix>].tmp, and onDestroy renames it
            // to the same name ending in .mp4.
            videoFileName = recordName + ".tmp";
            File videoFile = new File(dirName, videoFileName);
            if (useSdCard) {
                // On the SD card the file is created through the document helper. A failure is
                // only logged, and the path is set either way.
                if (SdCardFileUtils.getDocumentFile(videoFile, false, appContext) == null) {
                    AppLog.error("create File failed");
                }
                videoFilePath = videoFile.getAbsolutePath();
            } else {
                videoFilePath = videoFile.getAbsolutePath();
            }
            AppLog.debug("makeRecorderFilePath, path = " + videoFilePath + ", dirName = " + dirName + ", fileDir = " + videoFile.getParent());
            // The consent result code and its data are read from the entrance intent that
            // onStartCommand stored.
            int result = intent.getIntExtra("recorder_intent_result", -1);
            Intent resultIntent = intent.getParcelableExtra("recorder_intent_data");
            MediaProjectionManager projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            if (projectionManager != null) {
                mediaProjection = projectionManager.getMediaProjection(result, resultIntent);
                // Orientation 2 swaps width and height so the video is encoded wider than tall,
                // for example 1280x720 instead of 720x1280. Audio is encoded only when a source is
                // chosen, and the current display rotation is passed along with the chosen
                // orientation.
                screenRecorder = new ScreenRecorder(new VideoFormat(videoOrientation == 2 ? screenHeight :
                        screenWidth, videoOrientation == 2 ? screenWidth : screenHeight,
                        recorderBitrate, "video/avc", CodecProfiles.getDefaultProfileLevel()),
                        audioSource != 0 ? new AudioFormat("audio/mp4a-latm") : null, mediaProjection,
                        videoFilePath, videoOrientation, windowManager.getDefaultDisplay().getRotation());
                // This callback is what turns the recorder's release into the service stop.
                screenRecorder.setCallback(recorderCallback);
                try {
                    // recording is set, and the starting package is added to packageNames, only
                    // after start() returns. A failure marks recordError so that onDestroy deletes
                    // the file; it then stops the recorder and the service.
                    screenRecorder.start();
                    recording = true;
                    recorderController.onRecordStart();
                    if (packageNames == null) {
                        packageNames = new StringBuilder();
                    }
                    packageNames.append(DeviceCapabilities.getTopActivityPackage());
                } catch (Exception e2) {
                    recording = false;
                    recordError = true;
                    try {
                        screenRecorder.stop();
                    } catch (Exception e) {
                        AppLog.error("handleStartRecording: stop exception = " + e2.toString());
                    } finally {
                        stopSelf();
                    }
                }
            }
        }
    }

    /**
     * Shows the in-call conflict toast and broadcasts the stop action, which RecorderReceiver
     * turns into quitting the recording.
     */
    private void showIncallToast() {
        if (AppLog.debugEnabled) {
            AppLog.debug("Stop and show toast for incall conflict");
        }
        if (recorderToast == null) {
            recorderToast = new QuickToast(appContext);
        }
        recorderToast.show(getString(R.string.incall_conflict_toast));
        sendStopBroadcast();
    }

    /**
     * Joins the missing-permission labels with the localized separator and removes the trailing
     * one, so labels A and B give A<sep>B. It then shows a dialog whose positive button opens this
     * app's details page in system settings.
     */
    private void showPermissionDialog(ArrayList<String> permissions) {
        AppLog.error("lack permissions = " + permissions);
        StringBuilder builder = new StringBuilder();
        final String separator = getString(R.string.caesure_sign);
        for (String str : permissions) {
            builder.append(str).append(separator);
        }
        if (builder.length() > 0) {
            builder.delete(builder.length() - separator.length(), builder.length());
        }
        String message = getString(R.string.color_runtime_dialog_msg, builder.toString());
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, 201523207);
        dialogBuilder.setTitle(com.coloros.screenrecorder.R.string.guide_dialog_title).setMessage(message).setPositiveButton(R.string.guide_dialog_positive_btn_text,
                new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                        // FLAG_ACTIVITY_NEW_TASK is needed for a service to start an activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            startActivity(intent);
                        } catch (Exception e) {
                        }
                        dialog.dismiss();
                    }
                }).setNegativeButton(R.string.guide_dialog_negative_btn_text,
                new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        // With setCancelable(false), the two buttons are the only way to close the dialog.
        dialogBuilder.setCancelable(false);
        AlertDialog alertDialog = dialogBuilder.create();
        Window window = alertDialog.getWindow();
        assert window != null;
        if (DeviceCapabilities.isSdk27OrLater()) {
            // A service has no activity window, so the dialog is shown as an overlay.
            window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        } else {
            window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        alertDialog.show();
        View view = alertDialog.findViewById(android.R.id.message);
        if (view instanceof TextView) {
            ((TextView) view).setGravity(8388627);
        }
    }

    /**
     * Returns true only if a running service has this class name and runs in the foreground. Its
     * result is used only for the log in startRecording.
     */
    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager activityManager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return false;
        }
        List<ActivityManager.RunningServiceInfo> runningServices = activityManager.getRunningServices(Integer.MAX_VALUE);
        if (runningServices != null) {
            for (ActivityManager.RunningServiceInfo info : runningServices) {
                // Only a matching service that runs in the foreground counts
                if (serviceClass.getName().equals(info.service.getClassName()) && info.foreground) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Tries a plain File.delete first and the SD document helper as a fallback. A null path does
     * nothing.
     */
    private void deleteVideoFile() {
        if (videoFilePath != null) {
            File file = new File(videoFilePath);
            if (!file.delete() && !SdCardFileUtils.deleteFile(appContext, file)) {
                AppLog.error("deleteVideoFile, Could not delete " + videoFilePath);
            }
        }
    }

    /**
     * Moves the finished recording from the temporary directory to DCIM/Screenshots on the chosen
     * storage, under the .mp4 name. videoFilePath is updated before the move, so onDestroy
     * describes the target path whether or not the move works.
     */
    private void renameVideoFileName() {
        if (videoFilePath != null) {
            File from = new File(videoFilePath);
            String dirName = useSdCard ? StorageUtils.getExternalSdPath(appContext) + "/DCIM/Screenshots/" : Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/Screenshots/";
            videoFileName = recordName + ".mp4";
            File to = new File(dirName, videoFileName);
            videoFilePath = to.getAbsolutePath();
            // A plain rename is tried first. If it fails, the SD helper rename is tried; then a
            // document named recordName.tmp in the target directory, if found, is renamed to the
            // .mp4 name through DocumentsContract, and its IOException is ignored.
            if (from.renameTo(to)) {
                AppLog.error("renameVideoFileName, rename success" + videoFilePath);
                return;
            }
            boolean renamed = SdCardFileUtils.renameFile(appContext, from, to);
            DocumentFile tmpDocument = SdCardFileUtils.getDocumentFile(new File(dirName, recordName + ".tmp"), false, appContext);
            if (tmpDocument != null) {
                try {
                    DocumentsContract.renameDocument(getContentResolver(), tmpDocument.getUri(), videoFileName);
                } catch (IOException e) {
                }
            }
            if (!renamed) {
                AppLog.error("renameVideoFileName by document, Could not rename " + videoFilePath);
            }
        }
    }

    /**
     * Deletes every file in the temporary directory on a new thread, so the caller does not wait
     * for storage work. The path is computed before the thread starts, and on the SD card a failed
     * File.delete is retried through the document helper.
     */
    private void deleteTmpFiles() {
        final String tmpDirPath = useSdCard ? StorageUtils.getExternalSdPath(appContext) +
                "/Android/data/com.coloros.screenrecorder/Screenshots/.tmp/" : Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() +
                "/Screenshots/.tmp/";
        new Thread(new Runnable() {
            @Override
            public final void run() {
                File dirs = new File(tmpDirPath);
                if (dirs.exists()) {
                    for (File tmpFile : dirs.listFiles()) {
                        boolean deleted = tmpFile.delete();
                        AppLog.debug("deleteTmpFiles, Dir = " + tmpFile.getPath() + "; delete result: " + deleted);
                        if (useSdCard && !deleted) {
                            AppLog.debug("document delete result: " + SdCardFileUtils.deleteFile(appContext, tmpFile));
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * RecorderReceiver in this same service receives this action and quits the recording. Every
     * warning that ends a recording goes through here.
     */
    public final void sendStopBroadcast() {
        AppLog.debug("sendRecorderStopBroadcast");
        Intent broadcastStop = new Intent();
        broadcastStop.setAction("com.coloros.screenrecorder.ACTION_STOP_SCREEN_RECORDING");
        sendBroadcast(broadcastStop);
    }

    @Override
    public final void onFloatClick() {
        // Tapping the floating button while a countdown timer exists cancels the timer and starts
        // recording at once. The entrance intent carries the projection consent, so without it the
        // service just stops.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            recorderController.stopRotateAnimation();
            handler.sendEmptyMessage(4);
            if (entranceIntent == null) {
                stopSelf();
            } else {
                startRecording(entranceIntent);
                new Thread(new ElapsedTimeTask()).start();
            }
        }
    }

    /**
     * Keeps initOrientation and lastRotation equal after a reset, so the listener sees no change
     * until the display rotates again.
     */
    private void setOrientation(int orientation) {
        initOrientation = orientation;
        lastRotation = initOrientation;
    }

    final class CallStateListener extends PhoneStateListener {
        @Override
        public final void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            // Ringing or off-hook means a call has started, and the toast's stop broadcast then
            // ends the recording. The idle state is ignored.
            if (state == TelephonyManager.CALL_STATE_OFFHOOK || state == TelephonyManager.CALL_STATE_RINGING) {
                showIncallToast();
            }
        }
    }

    /**
     * Static and holding only a weak reference, so a slow insert does not keep the service object
     * alive.
     */
    public static final class InsertQueryHandler extends AsyncQueryHandler {
        WeakReference<RecorderService> serviceRef;

        InsertQueryHandler(ContentResolver resolver, RecorderService service) {
            super(resolver);
            serviceRef = new WeakReference<>(service);
        }

        @Override
        protected final void onInsertComplete(int token, Object cookie, Uri uri) {
            super.onInsertComplete(token, cookie, uri);
            RecorderService service = serviceRef.get();
            service.videoUri = uri;
            service.recorderController.onRecordFinish(service.videoUri, service.videoFilePath, service.useSdCard);
            AppLog.debug("Complete insert video info at time = " + SystemClock.elapsedRealtimeNanos());
        }
    }

    /**
     * Static with a weak reference, like InsertQueryHandler. It is created in onCreate and so runs
     * on the main thread, which lets ElapsedTimeTask's thread and the callbacks hand all view and
     * dialog work over by message number.
     */
    private static final class ServiceHandler extends Handler {
        WeakReference<RecorderService> serviceRef;

        ServiceHandler(RecorderService service) {
            serviceRef = new WeakReference<>(service);
        }

        @Override
        public final void handleMessage(Message msg) {
            RecorderService service = serviceRef.get();
            switch (msg.what) {
                case 1:
                    // Countdown text
                    service.recorderController.setCountdownText(service.countdownText);
                    return;
                case 2:
                    // Timer tick: alternate between file size and elapsed time for large files
                    if (service.largeFile) {
                        // Each tick counts splitCount up. Ticks 1 to 5 show the size and the fifth
                        // switches to time; ticks 6 to 10 show the time and the tenth switches
                        // back and resets, so each view lasts five seconds.
                        service.splitCount++;
                        if (service.showingFileSize) {
                            service.recorderController.setFileSize(service.fileSize);
                            if (service.splitCount == 5) {
                                service.showingFileSize = false;
                            }
                        } else {
                            service.recorderController.setRecordTime(service.elapsedSeconds);
                            if (service.splitCount == 10) {
                                service.showingFileSize = true;
                                service.splitCount = 0;
                            }
                        }
                    } else {
                        service.recorderController.setRecordTime(service.elapsedSeconds);
                    }
                    return;
                case 3:
                    // Init recorder controller
                    service.recorderController.addFloatView();
                    if (service.showCamera) {
                        service.recorderController.addCameraView();
                        // Camera availability events are delivered on this handler. onDestroy
                        // unregisters the callback when showCamera is set.
                        service.cameraManager.registerAvailabilityCallback(service.cameraCallback, this);
                    }
                    return;
                case 4:
                    // Stop countdown animator
                    service.recorderController.showStopState();
                    return;
                case 5:
                    // Internal storage full
                    RecorderDialogManager.getInstance().showStorageFullDialog(service.appContext.getApplicationContext());
                    // The stop broadcast ends the recording once the dialog is shown; messages 13
                    // and 14 do the same.
                    service.sendStopBroadcast();
                    return;
                case 7:
                    // Navigation bar setting changed
                    if (service.recorderController.isNavBarChanged()) {
                        service.recorderController.snapToEdge();
                        return;
                    }
                    return;
                case 8:
                    // File size passed another size step
                    int splitSizeGb = (int) msg.obj;
                    RecorderDialogManager.getInstance().showSizeRemindDialog(service.appContext.getApplicationContext(), this, splitSizeGb);
                    return;
                // Posted 300 ms after the recorder releases; stopping the service here leads to
                // onDestroy.
                case 9:
                    service.stopSelf();
                    return;
                case 10:
                    service.recorderController.dimFloatView();
                    return;
                case 11:
                    // The threshold dialog does not stop the recording; it is only given this
                    // handler.
                    RecorderDialogManager.getInstance().showThresholdDialog(service.appContext.getApplicationContext(), this);
                    return;
                case 12:
                    // Record one more: the recorder is stopped as for quit (message 15), so the
                    // file is finished before onDestroy publishes it.
                    service.startOneMore = true;
                    sendEmptyMessage(15);
                    return;
                case 14:
                    // File size limit on a FAT SD card
                    AppLog.debug("Record file size out of 4GB in Fat File System");
                    if (service.recorderToast == null) {
                        service.recorderToast = new QuickToast(service.appContext);
                    }
                    service.recorderToast.show(service.getString(R.string.record_file_out_of_max_fat_sd_card));
                    service.sendStopBroadcast();
                    return;
                case 15:
                    // Quit recording
                    if (service.screenRecorder != null) {
                        AppLog.debug("quitRecording ScreenRecorder quit");
                        service.screenRecorder.stop();
                        service.screenRecorder = null;
                    } else {
                        AppLog.debug("quitRecording stopSelf");
                        service.stopSelf();
                    }
                    return;
                case 13:
                    // SD card storage low
                    RecorderDialogManager.getInstance().showSdCardLowStorageDialog(service.appContext.getApplicationContext());
                    service.sendStopBroadcast();
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Runs on its own thread while recording is set. It posts a tick each second and, every tenth
     * second, reads the file size and free space to post size reminders, size-limit warnings and
     * low-storage stops.
     */
    public final class ElapsedTimeTask implements Runnable {
        @Override
        public final void run() {
            while (recording) {
                handler.sendEmptyMessage(2);
                try {
                    // The tick is posted before the sleep, so the first display shows 0 and
                    // elapsedSeconds counts completed seconds.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                elapsedSeconds++;
                if (elapsedSeconds % 10 == 0) {
                    long freeSpace = 0;
                    if (!recording) {
                        // A stop during the sleep skips the checks, and the loop condition then
                        // ends the thread.
                        continue;
                    } else if (useSdCard) {
                        freeSpace = StorageUtils.getExternalSdFreeSpace(appContext);
                    } else {
                        freeSpace = StorageUtils.getInternalSdFreeSpace(appContext);
                    }
                    // Free space is read once per check, only from the storage in use, and the
                    // size is read from the temporary file.
                    fileSize = new File(videoFilePath).length();
                    AppLog.debug(" mFileSize = " + (fileSize / 1048576) + " MB");
                    // Compares against splitSizeGb GiB, for example 5 x 1073741824 = 5368709120
                    // bytes. After a reminder the step becomes 10, so each step is reported only
                    // once.
                    if (fileSize > ((long) splitSizeGb) * 1073741824) {
                        Message msg = new Message();
                        msg.what = 8;
                        msg.obj = splitSizeGb;
                        handler.sendMessage(msg);
                        splitSizeGb += 5;
                    }
                    if (useSdCard) {
                        // On a vfat SD card past the size limit, message 14 shows a toast and
                        // stops the recording, at most once per recording.
                        if (StorageUtils.isSdCardVfat() && fileSize > 4278190080L && fatWarnPending) {
                            handler.sendEmptyMessage(14);
                            fatWarnPending = false;
                        }
                    } else if (((DeviceCapabilities.isSdk27OrLater()) || !DeviceCapabilities.isMediaTekPlatform(appContext)) ? false : true) {
                        if (fileSize > 4278190080L && storageWarnPending) {
                            handler.sendEmptyMessage(11);
                            storageWarnPending = false;
                        }
                    }
                    // 524288000 bytes is 500 MiB. Once the file is past it, the display alternates
                    // size and time for the rest of the recording.
                    if (fileSize > 524288000L) {
                        largeFile = true;
                    }
                    // Internal free space below 104857600 bytes (100 MiB) or SD free space below
                    // 54525952 bytes (52 MiB) stops the recording with a dialog. The message
                    // repeats every ten seconds until the stop lands.
                    if (!useSdCard && freeSpace < 104857600L) {
                        handler.sendEmptyMessage(5);
                        StatisticsReporter.reportStopReason(appContext, "storagefull");
                    }
                    if (useSdCard && freeSpace < 54525952L) {
                        handler.sendEmptyMessage(13);
                        StatisticsReporter.reportStopReason(appContext, "storagefull");
                    }
                }
            }
        }
    }

    /**
     * Handles the actions registered in onCreate; the stop-related actions all end in message 15.
     */
    public class RecorderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent broadcastIntent) {
            String action = broadcastIntent.getAction();
            AppLog.debug("RecorderReceiver.onReceive action = " + action);
            // Screen-off and shutdown stop the recording and report the action as the stop reason.
            if ("android.intent.action.SCREEN_OFF".equals(action) || "android.intent.action.ACTION_SHUTDOWN".equals(action)) {
                stopRecorderService();
                StatisticsReporter.reportStopReason(context, action);
            } else if ("com.coloros.screenrecorder.ACTION_STOP_SCREEN_RECORDING".equals(action)) {
                stopRecorderService();
            } else if ("oppo.intent.action.ROM_APP_CHANGE".equals(action) || "android.intent.action.OPPO_ROM_APP_CHANGE".equals(action)) {
                String prePkg = broadcastIntent.getStringExtra("pre_app_pkgname");
                String nextPkg = broadcastIntent.getStringExtra("next_app_pkgname");
                // Each switch appends ", " and the next package, so a start in app a followed by
                // switches to b and c gives "a, b, c". Repeated packages are kept.
                String packageName = ", " + nextPkg;
                if (packageNames == null) {
                    packageNames = new StringBuilder();
                }
                packageNames.append(packageName);
                AppLog.debug("prePkg=" + prePkg + ", nextPkg=" + nextPkg);
                // Entering the in-call screen while audio is recorded ends the recording through
                // the in-call toast.
                if (!nextPkg.isEmpty() && nextPkg.equals("com.android.incallui") && isAudioEnabled()) {
                    showIncallToast();
                }
                // When the camera app comes to the front with its main camera activity on top, the
                // camera overlay is removed. getRunningTasks(1) returns at most the top task
                // visible to this caller.
                if (!nextPkg.isEmpty() && nextPkg.equals("com.oppo.camera") && recorderController.isCameraViewAdded()) {
                    boolean topCameraClass = false;
                    ActivityManager activityManager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
                    ComponentName name = null;
                    if (activityManager != null) {
                        // getTopAppName() is a vendor call; the top task's activity is the same.
                        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
                        name = tasks.isEmpty() ? null : tasks.get(0).topActivity;
                    }
                    if (name != null) {
                        topCameraClass = name.getClassName().equals("com.oppo.camera.Camera");
                    }
                    if (topCameraClass) {
                        recorderController.removeCameraView();
                    }
                }
            } else if ("android.intent.action.MEDIA_EJECT".equals(action)) {
                // This only matters when recording to the SD card. recordError makes onDestroy
                // delete the partial file, and recording is cleared before the stop so the timer
                // thread ends.
                if (useSdCard) {
                    AppLog.debug("SD card is pulled out");
                    recorderToast = new QuickToast(appContext);
                    recorderToast.showSdCardRemoved();
                    recordError = true;
                    recording = false;
                    sendStopBroadcast();
                    stopRecorderService();
                    return;
                }
                return;
            } else if ("receive_click_stop_recording".equals(action)) {
                // The controller's stop click posts message 15 directly.
                handler.sendEmptyMessage(15);
                return;
            } else if ("reset_camera_size".equals(action) && recorderController.getCameraRotation() != lastRotation) {
                recorderController.resetCameraViewSize(recorderController.getCameraRotation());
            }
        }

        /**
         * Clears recording before posting message 15 so that ElapsedTimeTask stops posting ticks
         * and checks.
         */
        private void stopRecorderService() {
            AppLog.debug("stopRecorderService: send RecorderConstant.RECORDER_QUIT_RECORDING");
            recording = false;
            handler.sendEmptyMessage(15);
        }
    }
}
