/* Stand-in for the backup SDK's common plugin base: what BackupPlugin and RestorePlugin share. */
package com.heytap.backup.sdk.component.plugin;

import android.content.Context;
import android.os.Bundle;

import com.heytap.backup.sdk.common.host.BREngineConfig;
import com.heytap.backup.sdk.component.BRPluginHandler;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

public abstract class BRPlugin {
    private final boolean writing;
    private BRPluginHandler pluginHandler;
    private BREngineConfig engineConfig;
    /** Kept so the descriptors handed out stay open until the caller closes them. */
    private final List<RandomAccessFile> openFiles = new ArrayList<>();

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
     * A restore gets null when the backup set holds no such file.
     */
    public FileDescriptor getFileDescriptor(String path) throws FileNotFoundException {
        File file = new File(path);
        if (!writing && !file.exists()) {
            return null;
        }
        File parent = file.getParentFile();
        if (writing && parent != null) {
            parent.mkdirs();
        }
        // A plain file, not a ParcelFileDescriptor: the caller closes the descriptor through its own
        // stream, and a ParcelFileDescriptor left unclosed would warn when collected.
        RandomAccessFile access = new RandomAccessFile(file, writing ? "rw" : "r");
        synchronized (openFiles) {
            openFiles.add(access);
        }
        try {
            if (writing) {
                access.setLength(0);
            }
            return access.getFD();
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
    }
}
