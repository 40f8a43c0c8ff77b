/*
 * Reads the Google advertising ID through AdvertisingIdClient. getId does it in an AsyncTask and
 * reports to a Listener on completion. getIdSync and getIdSync2 block the calling thread.
 * getIdSync returns null when limit-ad-tracking is on, while getIdSync2 returns the ID regardless.
 */
package com.brareno.sns;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Pair;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class GoogleAdid {

    public static Task getId(final Context context, final Listener listener) {
        return (Task) new Task() {
            @Override
            protected Pair<AdvertisingIdClient.Info, Exception> doInBackground(Void... params) {
                // The info or the exception is packed into a Pair so onPostExecute, on the main
                // thread, can choose which to report.
                try {
                    AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);

                    return new Pair<AdvertisingIdClient.Info, Exception>(info, null);
                } catch (Exception e) {
                    return new Pair<AdvertisingIdClient.Info, Exception>(null, e);
                }
            }

            @Override
            protected void onPostExecute(Pair<AdvertisingIdClient.Info, Exception> result) {
                // A null result reports a generic "Unknown" exception; info present reports the ID
                // and tracking flag; otherwise the caught exception is passed on with isLat false.
                if(result == null){
                    listener.onComplete(new Exception("Unknown"), null, false);
                }else if(result.first != null){
                    listener.onComplete(null, result.first.getId(), result.first.isLimitAdTrackingEnabled());
                }else{
                    listener.onComplete(result.second, null, false);
                }
            }
        }.execute();
    }

    public static String getIdSync(Context context) throws Exception{
        // getAdvertisingIdInfo blocks and throws if called on the main thread, so these sync
        // variants need a worker thread.
        AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
        if(info.isLimitAdTrackingEnabled()){
            return null;
        }else{
            return info.getId();
        }
    }

    public static String getIdSync2(Context context) throws Exception{
        AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
        return info.getId();
    }

    public static abstract class Listener {
        public abstract void onComplete(Exception exception, String adid, boolean isLat);
    }

    public static abstract class Task extends AsyncTask<Void, Void, Pair<AdvertisingIdClient.Info, Exception>> {
    }
}
