/*
 * Downloads a playlist with a GET to the BaseCommand URL, writes the raw body to a file under the
 * app's default assets path, and parses that file with M3UToolSet into category items. Each
 * successful download replaces the file's contents. I/O errors while writing are printed and then
 * rethrown to the caller.
 */
package com.jaltator.net;

import android.content.Context;

import com.brivetor.parser.CategoryItem;
import com.brivetor.parser.M3UToolSet;
import com.jaltator.IPTVApplication;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

public class LoadM3UItemsCommand extends BaseCommand {
    /**
     * This context is passed to M3UToolSet.load; the directory path is built from the application
     * context instead.
     */
    private Context context;

    public LoadM3UItemsCommand(Context pContext, String pUrl, List<NameValuePair> pParams) {
        super(pUrl, pParams);
        this.context = pContext;
    }

    public List<CategoryItem> execute() throws IOException{
        File dirFile =
                new File(IPTVApplication.getDefaultAssetsPath(IPTVApplication.getAppContext()).getPath() + "/MMAIPTV");
        // mkdir creates only the last directory level, and its result is not checked; if it fails,
        // writing the file below throws IOException.
        if(!dirFile.exists())
            dirFile.mkdir();
        File file = new File(dirFile.getPath() + "/tv_channels_MMA.json");
        HttpGet httpGet = new HttpGet(urlServer);
        HttpResponse response = client.execute(httpGet);
        String stringResponse = EntityUtils.toString(response.getEntity());
        // The body is saved before parsing because M3UToolSet.load reads from a file path, not
        // from a string.
        saveToM3UFile(stringResponse, file);

        return M3UToolSet.load(context, file.getPath());
    }

    private void saveToM3UFile(String data,File file) throws IOException{
        FileWriter fileWriter;
        BufferedWriter bufferedWriter = null;
        try
        {
            if (!file.exists()) {
                file.createNewFile();
            }
            // Without the append flag FileWriter truncates the file, so earlier contents are
            // replaced; it writes in the platform default charset.
            fileWriter = new FileWriter(file);
            bufferedWriter = new BufferedWriter(fileWriter);
            bufferedWriter.write(data);
            System.out.println("File written Successfully");
        }
        catch (IOException ioe)
        {
            ioe.printStackTrace();
            throw ioe;
        }
        finally
        {
            // Closing the BufferedWriter flushes its buffer and closes the FileWriter under it. A
            // failed close is rethrown, and if the write had already failed, this close exception
            // replaces the write exception.
            try
            {
                if (bufferedWriter != null)
                {
                    bufferedWriter.close();
                }
            }
            catch (Exception ex)
            {
                System.out.println("Error in closing the BufferedWriter" + ex);
                throw ex;
            }
        }
    }
}
