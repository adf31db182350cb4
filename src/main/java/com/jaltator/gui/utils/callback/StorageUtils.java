package com.jaltator.gui.utils.callback;

import android.os.Environment;

import com.jaltator.IPTVApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the device storages that recordings can go to: the primary external storage first, then
 * every other mounted one, such as an SD card. Each path is a storage root, without a trailing
 * "/".
 */
public class StorageUtils {

    public static List<StorageInfo> getStorageList() {
        List<StorageInfo> storageInfos = new ArrayList<StorageInfo>();
        String primaryPath = Environment.getExternalStorageDirectory().getPath();
        storageInfos.add(new StorageInfo(primaryPath, "Internal storage"));

        // The app's folder on each storage is <root>/Android/data/<package>/files; a storage that
        // is not mounted gives null.
        int number = 1;
        for (File dir : IPTVApplication.getAppContext().getExternalFilesDirs(null)) {
            if (dir == null) continue;
            int index = dir.getPath().indexOf("/Android/data/");
            if (index <= 0) continue;
            String path = dir.getPath().substring(0, index);
            if (path.equals(primaryPath)) continue;
            storageInfos.add(new StorageInfo(path, number == 1 ? "SD card" : "SD card " + number));
            number++;
        }
        return storageInfos;
    }

    public static class StorageInfo {
        private final String path;
        private final String displayName;

        public StorageInfo(String path, String displayName) {
            this.path = path;
            this.displayName = displayName;
        }

        public String getPath() {
            return path;
        }

        public String getDisplayName() {
            return displayName;
        }
    }
}
