package com.coloros.screenrecorder.device;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.support.v4.provider.DocumentFile;

import com.coloros.screenrecorder.log.AppLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * File helpers that fall back to the Storage Access Framework when plain File operations fail on
 * the external SD card. Tree URIs are kept in the default shared preferences.
 */
public class SdCardFileUtils {

    private static final String TAG = SdCardFileUtils.class.getSimpleName();

    /**
     * Filled on the first use that finds a card and never cleared, so later calls reuse that
     * lookup result.
     */
    private static List<String> sdCardPaths = new ArrayList<String>();

    private SdCardFileUtils() {

    }

    /**
     * Determine the main folder of the external SD card containing the given file.
     *
     * @param file the file.
     * @return The main folder of the external SD card containing this file, if the file is on an
     * SD card. Otherwise, null is returned.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static String getExtSdCardFolder(File file, Context context) {
        String[] extSdPaths = null;
        if (sdCardPaths.size() > 0) {
            extSdPaths = sdCardPaths.toArray(new String[0]);
        } else {
            sdCardPaths.add(StorageUtils.getExternalSdPath(context));
            extSdPaths = sdCardPaths.toArray(new String[0]);
            // With no card mounted nothing is kept, so a card inserted later is looked up again.
            sdCardPaths.remove(null);
        }
        try {
            if (extSdPaths != null && extSdPaths.length >= 0) {
                for (int i = 0; i < extSdPaths.length; i++) {
                    AppLog.debug(
                            "getCanonicalPath: " + file.getCanonicalPath() + "; extSdPaths: "
                                    + extSdPaths[i]);
                    // Matches on a prefix of the canonical path, so links are resolved before
                    // comparing.
                    if (extSdPaths[i] != null && file.getCanonicalPath()
                            .startsWith(extSdPaths[i])) {
                        AppLog.debug("getExtSdCardFolder: " + extSdPaths[i]);
                        return extSdPaths[i];
                    }
                }
            }
        } catch (IOException e) {
            // If the path cannot be made canonical, the file is treated as not on the SD card.
            return null;
        }
        return null;
    }

    /**
     * Determine if a file is on external sd card. (Kitkat or higher.)
     *
     * @param file The file.
     * @return true if on external sd card.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static boolean isOnExtSdCard(File file, Context context) {
        return getExtSdCardFolder(file, context) != null;
    }

    /**
     * Get a DocumentFile corresponding to the given file (for writing on ExtSdCard on Android 5).
     * If the file is not existing, it is created.
     *
     * @param file        The file.
     * @param isDirectory Flag indicating if the file should be a directory.
     * @return The DocumentFile
     */
    public static DocumentFile getDocumentFile(File file, boolean isDirectory, Context context) {
        // Up to KitKat the file is wrapped directly, without a tree URI.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            return DocumentFile.fromFile(file);
        }

        String baseFolder = StorageUtils.getExternalSdPath(context);

        if (baseFolder == null) {
            return null;
        }

        String relativePath = null;
        boolean equal = true;
        try {
            String filePath = file.getCanonicalPath();
            if (!baseFolder.equals(filePath)) {
                // Drops the separator after the root. For example, root /storage/X and file
                // /storage/X/DCIM/a.mp4 give DCIM/a.mp4.
                relativePath = filePath.substring(baseFolder.length() + 1);
                equal = false;
            }
        } catch (IOException e) {
            return null;
        } catch (Exception e) {
            relativePath = null;
        }

        // The tree URI is stored under the SD root path. Without a saved grant this returns null.
        String savedUri = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(baseFolder, null);
        AppLog.debug("getDocumentFile as: " + savedUri);
        Uri treeUri = null;
        if (savedUri != null) {
            treeUri = Uri.parse(savedUri);
        }
        if (treeUri == null) {
            AppLog.debug("treeUri == null");
            return null;
        }
        DocumentFile document = DocumentFile.fromTreeUri(context, treeUri);
        if (!equal) {
            AppLog.debug("getDocumentFile relativePath: " + relativePath);
            // Walks the path one segment at a time and creates missing segments. Every segment
            // except the last becomes a directory. The last becomes a directory only when
            // isDirectory is true, and otherwise a file with MIME type "video".
            String[] parts = relativePath.split("/");
            // A segment that cannot be found or created ends the walk with a null result.
            for (int i = 0; i < parts.length && document != null; i++) {
                DocumentFile nextDocument = document.findFile(parts[i]);
                if (nextDocument == null) {
                    if ((i < parts.length - 1) || isDirectory) {
                        AppLog.debug("getDocumentFile createDirectory: " + parts[i]);
                        nextDocument = document.createDirectory(parts[i]);
                    } else {
                        AppLog.debug("getDocumentFile createFile video/mp4: " + parts[i]);
                        nextDocument = document.createFile("video", parts[i]);
                    }
                }
                document = nextDocument;
            }
            AppLog.debug("getDocumentFile result:  " + (document == null ? false : true));
        }
        return document;
    }

    /**
     * Create a folder. The folder may even be on external SD card for Kitkat.
     *
     * @param dir The folder to be created.
     * @return True if creation was successful.
     */
    public static boolean makeDirs(Context context, File dir) {
        // Plain mkdirs runs first. Only if it fails for a folder on the SD card is the tree grant
        // used, and success then means the resolved directory is writable.
        boolean res = dir.mkdirs();
        if (!res) {
            if (isOnExtSdCard(dir, context)) {
                DocumentFile documentFile = getDocumentFile(dir, true, context);
                if (documentFile == null) {
                    return false;
                }
                res = documentFile.canWrite();
            }
        }
        return res;
    }

    /**
     * Delete a file. May be even on external SD card.
     *
     * @param file The file to be deleted.
     * @return True if successfully deleted.
     */
    public static boolean deleteFile(Context context, File file) {
        boolean res = file.delete();
        // The SAF delete is tried only after a plain delete failed for a file that exists under the
        // SD root; the lookup would otherwise create the missing file and its folders.
        if (!res && file.exists() && isOnExtSdCard(file, context)) {
            DocumentFile documentFile = getDocumentFile(file, false, context);
            if (documentFile != null) {
                res = documentFile.delete();
            }
        }
        return res;
    }


    /**
     * Rename a file. Target may be on external SD card.
     *
     * @param oldFile  The current file.
     * @param newFile  The target file.
     * @return true if successfully renamed.
     */
    public static boolean renameFile(Context context, File oldFile, File newFile) {
        boolean res = oldFile.renameTo(newFile);
        // The fallback is used only when the target is on the SD card. The source is resolved
        // through SAF if it is also on the card, and wrapped as a plain file otherwise.
        if (!res && isOnExtSdCard(newFile, context)) {
            DocumentFile startInFile = null;
            if (isOnExtSdCard(oldFile, context)) {
                startInFile = getDocumentFile(oldFile, false, context);
            } else {
                startInFile = DocumentFile.fromFile(oldFile);
            }
            DocumentFile destinationFolder = getDocumentFile(newFile.getParentFile(), true,
                    context);
            if (startInFile == null || destinationFolder == null) {
                return res;
            }
            try {
                // A rename within the same parent uses SAF rename. A move between parents needs
                // moveDocument, which requires SDK N or later; below that the result stays false.
                // A moved document keeps its name, so it is then renamed to the target's name.
                if (oldFile.getParent().equals(newFile.getParent())) {
                    res = startInFile.renameTo(newFile.getName());
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Uri moved = DocumentsContract.moveDocument(context.getContentResolver(),
                            startInFile.getUri(),
                            startInFile.getParentFile().getUri(), destinationFolder.getUri());
                    res = moved != null && (oldFile.getName().equals(newFile.getName())
                            || DocumentsContract.renameDocument(context.getContentResolver(), moved,
                            newFile.getName()) != null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return res;
    }

    /**
     * To obtain permissions for external sd card.
     */
    public static boolean saveTreeUri(Context context, String key, Uri treeUri) {
        DocumentFile file = DocumentFile.fromTreeUri(context, treeUri);
        // The URI is saved only when the granted tree is writable. It is written with apply(), so
        // the returned value reflects only the writability check.
        boolean writable = file != null && file.canWrite();
        if (writable) {
            AppLog.debug("saveTreeUri: " + treeUri);
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString(key, treeUri.toString())
                    .apply();
        } else {
            AppLog.error("no write permission: " + key);
        }
        return writable;
    }

    /**
     * Returns true if the tree uri stored under the key is missing or not writable.
     */
    public static boolean checkWritableRootPath(Context context, String key) {
        // Avoid unnecessary uri loading
        String documentUri = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(key, "");
        if (documentUri == null || documentUri.isEmpty()) {
            AppLog.debug("checkWritableRootPath: documentUri == null");
            return true;
        }
        DocumentFile document = DocumentFile
                .fromTreeUri(context, Uri.parse(documentUri));
        // A URI that no longer resolves gives null and counts as not writable.
        boolean result = document == null || !document.canWrite();
        AppLog.debug("checkWritableRootPath: " + result);
        return result;
    }
}
