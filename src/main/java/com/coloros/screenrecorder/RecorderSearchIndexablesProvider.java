/*
 * Lists the recorder settings XML for system Settings search. queryXmlResources emits one row per
 * entry in resources. Each row takes its titles, intent action and target class from the same
 * index of the three parallel arrays, and targets the recorder package. Raw data and non-indexable
 * keys are returned as empty cursors with the contract's columns.
 */
package com.coloros.screenrecorder;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.SearchIndexableResource;
import android.provider.SearchIndexablesContract;
import android.provider.SearchIndexablesProvider;

public class RecorderSearchIndexablesProvider extends SearchIndexablesProvider {

    /**
     * Parallel to actions, classNames and resources by index; each must have at least as many
     * entries as resources, or queryXmlResources indexes past an array's end.
     */
    private static final int titleResIds[][] = new int[][]{
            {
                    R.string.app_name
            }
    };

    private static final String[] actions = new String[]{
            Intent.ACTION_MAIN,
    };

    private static final String[] classNames = new String[]{
            OppoRecorderSettings.class.getName(),
    };

    /**
     * Rank 1, the settings XML and an icon. The null is the class name, which queryXmlResources
     * does not use; it fills that column itself.
     */
    private static final SearchIndexableResource[] resources = new SearchIndexableResource[]{
            new SearchIndexableResource(1,
                    R.xml.oppo_recorder_settings, null,
                    R.drawable.ic_settings_screenrecorder)
    };

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor queryXmlResources(String[] projection) {
        MatrixCursor cursor = new MatrixCursor(SearchIndexablesContract.INDEXABLES_XML_RES_COLUMNS);
        Context context = getContext();

        // The projection is ignored; every column of the contract is filled.
        for (int i = 0, len = resources.length; i < len; i++) {
            Object[] ref = new Object[SearchIndexablesContract.INDEXABLES_XML_RES_COLUMNS.length];
            ref[SearchIndexablesContract.COLUMN_INDEX_XML_RES_RANK] = resources[i].rank;
            ref[SearchIndexablesContract.COLUMN_INDEX_XML_RES_RESID] = resources[i].xmlResId;
            // The class-name column receives the joined title strings.
            ref[SearchIndexablesContract.COLUMN_INDEX_XML_RES_CLASS_NAME] = joinStringResources(context, titleResIds[i]);
            ref[SearchIndexablesContract.COLUMN_INDEX_XML_RES_ICON_RESID] = resources[i].iconResId;
            ref[SearchIndexablesContract.COLUMN_INDEX_XML_RES_INTENT_ACTION] = actions[i];
            ref[SearchIndexablesContract.COLUMN_INDEX_XML_RES_INTENT_TARGET_PACKAGE] = "com.coloros.screenrecorder";
            ref[SearchIndexablesContract.COLUMN_INDEX_XML_RES_INTENT_TARGET_CLASS] = classNames[i];
            cursor.addRow(ref);
        }

        return cursor;
    }

    @Override
    public Cursor queryRawData(String[] projection) {
        MatrixCursor cursor = new MatrixCursor(SearchIndexablesContract.INDEXABLES_RAW_COLUMNS);
        return cursor;
    }

    @Override
    public Cursor queryNonIndexableKeys(String[] projection) {
        MatrixCursor cursor = new MatrixCursor(SearchIndexablesContract.NON_INDEXABLES_KEYS_COLUMNS);
        return cursor;
    }

    /**
     * Joins the resolved strings with ";" and no trailing separator. For example, titles "A" and
     * "B" give "A;B", a single title gives it unchanged, and an empty array gives "".
     */
    private static String joinStringResources(Context context, int[] resIds) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0, len = resIds.length; i < len; i++) {
            sb.append(context.getString(resIds[i]));
            if (i != len - 1) {
                sb.append(";");
            }
        }
        return sb.toString();
    }
}
