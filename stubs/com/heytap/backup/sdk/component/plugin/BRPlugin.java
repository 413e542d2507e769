/* Stand-in for the backup SDK's common plugin base: what BackupPlugin and RestorePlugin share. */
package com.heytap.backup.sdk.component.plugin;

import android.content.Context;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import com.heytap.backup.sdk.common.host.BREngineConfig;
import com.heytap.backup.sdk.component.BRPluginHandler;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public abstract class BRPlugin {
    private final boolean writing;
    private BRPluginHandler pluginHandler;
    private BREngineConfig engineConfig;
    /** Kept so the descriptors handed out stay open until the caller closes them. */
    private final List<ParcelFileDescriptor> openFiles = new ArrayList<>();

    BRPlugin(boolean writing) {
        this.writing = writing;
    }

    /**
     * The host's first call: it hands over its progress handler and folders.
     */
    public void onCreate(Context context, BRPluginHandler pluginHandler, BREngineConfig engineConfig) {
        this.pluginHandler = pluginHandler;
        this.engineConfig = engineConfig;
    }

    public abstract Bundle onPreview(Bundle data);

    public abstract Bundle onPrepare(Bundle data);

    public abstract void onPause(Bundle data);

    public abstract void onCancel(Bundle data);

    public abstract void onContinue(Bundle data);

    public abstract Bundle onDestroy(Bundle data);

    public BREngineConfig getBREngineConfig() {
        return engineConfig;
    }

    public BRPluginHandler getPluginHandler() {
        return pluginHandler;
    }

    /**
     * Opens path: a backup writes it (creating its folders, emptying an old file), a restore reads it.
     */
    public FileDescriptor getFileDescriptor(String path) throws FileNotFoundException {
        File file = new File(path);
        int mode = ParcelFileDescriptor.MODE_READ_ONLY;
        if (writing) {
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            mode = ParcelFileDescriptor.MODE_WRITE_ONLY | ParcelFileDescriptor.MODE_CREATE
                    | ParcelFileDescriptor.MODE_TRUNCATE;
        }
        ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(file, mode);
        synchronized (openFiles) {
            openFiles.add(descriptor);
        }
        return descriptor.getFileDescriptor();
    }
}
