/*
 * Collects operations as JSON objects, each a copy of the given fields plus a type key. flush
 * posts them to the web service's /operations endpoint as one JSON array, on a single background
 * thread.
 */
package io.emma.android.net;

import android.content.Context;

import io.emma.android.controllers.EMMAConfig;
import io.emma.android.utils.EMMALog;
import io.emma.android.utils.EMMAUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class EMMAOperationQueue {

  private final Context context;
  private final List<JSONObject> pending = Collections.synchronizedList(new ArrayList<>());
  private final Executor executor = Executors.newSingleThreadExecutor();

  public EMMAOperationQueue(Context context) {
    this.context = context;
  }

  public void add(String type, Map<String, Object> fields) {
    Map<String, Object> operation = new HashMap<>(fields);
    operation.put("type", type);
    pending.add(new JSONObject(operation));
  }

  // Posts all pending operations as one array; a failed post keeps them.
  public void flush() {
    // The URL is read each time flush is called, so a URL changed before the next flush is used by
    // it.
    String url = EMMAConfig.getInstance(context).getWebServiceUrl() + "/operations";
    executor.execute(() -> {
      List<JSONObject> batch = new ArrayList<>(pending);
      try {
        if (!batch.isEmpty()) {
          EMMAUtils.request(url, new JSONArray(batch).toString());
          // Flushes run one at a time and only this line removes items, so the first batch.size()
          // entries are exactly the ones posted. Example: 3 are posted while a 4th is added, and
          // only the 4th is left.
          pending.subList(0, batch.size()).clear();
        }
      } catch (IOException exception) {
        EMMALog.e("Post failed, operations kept: " + exception);
      }
    });
  }
}
