/*
 * Fetches a top-player list on a background thread and bulk-inserts it into a content provider at
 * the given URI. load() hands the runnable to AsyncTask's shared pool. The runnable runs a clone
 * of the stored call and turns each user into ContentValues with Cupboard.
 */
package org.zalvario.games.longnards.rest.services;

import nl.qbusict.cupboard.CupboardFactory;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import retrofit2.Call;
import retrofit2.Response;

import java.io.IOException;

import org.zalvario.games.longnards.db.model.TopListUser;

public class TopListLoader {

   public TopListLoader(Uri uri, Context context, Call<TopListUser[]> top10call) {
      mUri = uri;
      mContext = context;
      mCall = top10call;
   }

   private final Uri mUri;
   private final Context mContext;
   private final Call<TopListUser[]> mCall;

   Runnable mLoadRunnable = new Runnable() {
      @Override
      public void run() {
         TopListUser[] body = null;
         try {

            // A Retrofit call runs only once, so cloning lets each load() reuse the same stored
            // call.
            Response<TopListUser[]> response = mCall.clone().execute();
            body = response.body();
         } catch (IOException e) {
            e.printStackTrace();
         }
         saveList(body);
      }
   };

   private void saveList(TopListUser[] arr) {

      // A failed request or an empty body leaves body null, and then nothing is written.
      if (arr == null) {
         return;
      }

      ContentValues[] values = new ContentValues[arr.length];

      for (int i = 0; i < arr.length; i++) {
         TopListUser user = arr[i];
         values[i] = CupboardFactory.cupboard().withEntity(TopListUser.class).toContentValues(user);
      }

      mContext.getContentResolver().bulkInsert(mUri, values);
   }

   public void load() {

      AsyncTask.THREAD_POOL_EXECUTOR.execute(mLoadRunnable);
   }

}
