package com.brivetor.parser;

import android.content.Context;

import java.util.List;

public class M3UToolSet {

    /**
     * Parses the panel's answer saved at filePath into categories holding their items. Returns
     * null when the file or the panel's category lists can't be read or parsed.
     */
    public static List<CategoryItem> load(Context context, String filePath) {
        return M3UParser.getInstance().parse(context, filePath);
    }
}
