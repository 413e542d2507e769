/*
 * Serves the system settings search with the recorder's indexable preference XML.
 * queryXmlResources turns each entry of the parallel static arrays into one cursor row, so
 * xmlResources, titleResIds, actionNames and classNames must keep the same length and order. Each
 * row points a search hit at the settings screen's class. Raw data and non-indexable keys come
 * back as empty cursors that still carry the contract's columns.
 */
package com.coloros.screenrecorder.settings;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.SearchIndexableResource;
import android.provider.SearchIndexablesContract;
import android.provider.SearchIndexablesProvider;

import com.coloros.screenrecorder.R;

public class RecorderSearchIndexablesProvider extends SearchIndexablesProvider {
    /**
     * One array of string ids per XML resource, and the ids are joined with ";" for that row.
     */
    private static final int[][] titleResIds = new int[][]{
            {
                    R.string.app_name
            }
    };
    private static final String[] actionNames = new String[]{
            "android.intent.action.MAIN"
    };
    private static final String[] classNames = new String[]{
            OppoRecorderSettings.class.getName()
    };
    /**
     * Rank 1, no class name and the launcher icon; the target class comes from classNames at the
     * same index.
     */
    private static final SearchIndexableResource[] xmlResources = new SearchIndexableResource[]{
            new SearchIndexableResource(1, R.xml.oppo_recorder_settings,
                    null, R.drawable.ic_launcher)
    };

    @Override
    public boolean onCreate() {
        // Nothing to set up, and returning true reports the provider as loaded.
        return true;
    }

    @Override
    public Cursor queryXmlResources(String[] projection) {
        MatrixCursor cursor = new MatrixCursor(SearchIndexablesContract.INDEXABLES_XML_RES_COLUMNS);
        Context context = getContext();
        int index = 0;
        for (final int length = xmlResources.length; index < length; ++index) {
            // Columns that are not assigned below stay null.
            Object[] values = new Object[SearchIndexablesContract.INDEXABLES_XML_RES_COLUMNS.length];
            values[SearchIndexablesContract.COLUMN_INDEX_XML_RES_RANK] = xmlResources[index].rank;
            values[SearchIndexablesContract.COLUMN_INDEX_XML_RES_RESID] = xmlResources[index].xmlResId;
            values[SearchIndexablesContract.COLUMN_INDEX_XML_RES_CLASS_NAME] = joinStringResources(context, titleResIds[index]);
            values[SearchIndexablesContract.COLUMN_INDEX_XML_RES_ICON_RESID] = xmlResources[index].iconResId;
            values[SearchIndexablesContract.COLUMN_INDEX_XML_RES_INTENT_ACTION] = actionNames[index];
            values[SearchIndexablesContract.COLUMN_INDEX_XML_RES_INTENT_TARGET_PACKAGE] = "com.coloros.screenrecorder";
            values[SearchIndexablesContract.COLUMN_INDEX_XML_RES_INTENT_TARGET_CLASS] = classNames[index];
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public Cursor queryRawData(String[] projection) {
        return new MatrixCursor(SearchIndexablesContract.INDEXABLES_RAW_COLUMNS);
    }

    @Override
    public Cursor queryNonIndexableKeys(String[] projection) {
        return new MatrixCursor(SearchIndexablesContract.NON_INDEXABLES_KEYS_COLUMNS);
    }

    /**
     * Example: ids naming "A" and "B" give "A;B", and a single id gives its text with no
     * separator.
     */
    private static String joinStringResources(Context context, int[] resIds) {
        StringBuilder builder = new StringBuilder();
        for (int index = 0, length = resIds.length; index < length; ++index) {
            builder.append(context.getString(resIds[index]));
            if (index != length - 1) {
                builder.append(";");
            }
        }
        return builder.toString();
    }
}
