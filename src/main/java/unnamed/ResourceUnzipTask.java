/*
 * Background task that fetches one zip with FileDownloader and then unpacks it with ZipUtils. Both
 * steps run in that order on the worker thread.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;

/**
 * Downloads the zip at url into dir and unpacks it there into a folder named like the zip
 * without its extension: ".../abc.zip" gives dir + "abc.zip" and dir + "abc/".
 */
public class ResourceUnzipTask extends AsyncTask<Void, Void, Void> {
    private final String url;
    private final String dir;

    public ResourceUnzipTask(String url, String dir, Context context) {
        this.url = url;
        this.dir = dir;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // This takes the part after the last "/", or the whole url if it has none. dir is joined
        // without a separator, so it must already end in one.
        String name = url.substring(url.lastIndexOf("/") + 1);
        try {
            FileDownloader.download(url, dir + name, null);
            ZipUtils.unzip(dir + name, dir + name.substring(0, name.lastIndexOf(".")));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
