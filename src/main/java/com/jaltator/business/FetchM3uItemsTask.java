/*
 * Downloads and parses playlist categories: the constructor stores a Context, the M3U URL and the
 * parameters, and doNetworkAction hands all three to a new LoadM3UItemsCommand and returns its
 * category list.
 */
package com.jaltator.business;

import android.content.Context;

import com.brivetor.parser.CategoryItem;
import com.jaltator.net.LoadM3UItemsCommand;

import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;

public class FetchM3uItemsTask extends NetworkTask<Void, Void, List<CategoryItem>> {

    private LoadM3UItemsCommand command;
    private Context context;
    private String urlServer;
    private List<NameValuePair> params;

    public FetchM3uItemsTask(Context context, String m3uUrl, List<NameValuePair> params) {
        this.context = context;
        this.urlServer= m3uUrl;
        this.params = params;
    }

    @Override
    protected List<CategoryItem> doNetworkAction() throws IOException {
        // A new command is made per run, so the field only holds the most recent one.
        command = new LoadM3UItemsCommand(context, urlServer, params);
        return command.execute();
    }
}
