package com.quavator.advwikiwhere;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.l;
import com.google.android.gms.common.api.m;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.ab;
import com.google.android.gms.wearable.k;
import com.google.android.gms.wearable.n;
import com.google.android.gms.wearable.s;
import com.google.android.gms.wearable.x;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Listens to the Data Items service for the names list and the bitmaps sent by the phone.
 */
public class PhoneListenerSvc extends ab implements l, m {
  /**
   * Static and shared with the activity. The "/names" event clears and refills this list in place,
   * so readers can see a partly built list.
   */
  public static volatile ArrayList<Place> items = new ArrayList<>();
  public static volatile HashMap<Integer, Bitmap> bitmaps = new HashMap<>();
  private com.google.android.gms.common.api.i apiClient;

  /**
   * when data is found in DataItems, decode the ASSETs into bitmaps.
   *
   * @param asset the ref
   * @return bitmap
   */
  public Bitmap loadBitmap(Asset asset) {
    if (asset == null) {
      return null;
    }

    // convert asset into a file descriptor and block until it's ready
    if (!apiClient.d()) {
      Log.w("PhoneListenerSvc", "not connected, blocking next");
      // Waits at most one second for a connection, then gives up and returns null.
      ConnectionResult connectionResult =
        apiClient.a(1, TimeUnit.SECONDS);
      if (!connectionResult.b()) {
        Log.e("PhoneListenerSvc", "issues connecting, no bitmap");
        return null;
      }
    }

    // Blocking call, so this method must not run on the main thread.
    InputStream assetInputStream =
      x.a.a(apiClient, asset)
        .a().c();

    if (assetInputStream == null) {
      Log.w("PhoneListenerSvc", "no input stream, Requested an unknown Asset.");
      return null;
    }
    // decode the stream into a bitmap
    Bitmap bm = BitmapFactory.decodeStream(assetInputStream);
    try {
      assetInputStream.close();
    } catch (IOException e) {
      Log.e("PhoneListenerSvc", e.getMessage());
      e.printStackTrace();
    }
    return bm;
  }

  @Override
  public void a(Bundle bundle) {

  }

  @Override
  public void a(int i) {

  }

  /**
   * if it can't connect, it can't connect. return a reasonable state to the view
   *
   * @param connectionResult result object
   */
  @Override
  public void a(ConnectionResult connectionResult) {
    Log.e("PhoneListenerSvc", "Wearable API connection failed");
    // Sends the activity its refresh broadcast even on failure, so the view can show whatever
    // state is already held.
    android.support.v4.b.f.a(this).a(new Intent("CardActivity"));
  }

  /**
   * data has changed on the DataItems, re compile and dispatch.
   *
   * @param dataEvents the events logged
   */
  @Override
  public void a(com.google.android.gms.wearable.j dataEvents) {
    List<com.google.android.gms.wearable.i> events =
      com.google.android.gms.common.data.f.a(dataEvents);
    Log.v("PhoneListenerSvc", "data changed event status:" + dataEvents.b());
    for (com.google.android.gms.wearable.i event : events) {
      k item = event.b();
      String path = item.b().getPath();
      Log.i("PhoneListenerSvc", "path " + item.b().getPath());
      if ("/names".equals(path)) {
        // item was already dereferenced for the path above, so this branch cannot be reached with
        // a null item.
        if (item == null) {
          //the list is empty, start the view off blank
          android.support.v4.b.f.a(this).a(new Intent("CardActivity"));
          Log.e("PhoneListenerSvc", "no names data, returning to CardActivity empty");
          break;
        }
        com.google.android.gms.wearable.m dataMapItem = n.a(item).a();
        Log.i("PhoneListenerSvc", "keys? " + dataMapItem.toString());
        if (!dataMapItem.a("key_names")) {
          Log.e("PhoneListenerSvc", "names array missing!");
          android.support.v4.b.f.a(this).a(new Intent("CardActivity"));
          break;
        }
        // The addresses and coordinate arrays are indexed with the names' index, so each must be
        // at least as long as the names array.
        String[] p = n.a(item).a().d("key_names");
        String[] a = n.a(item).a().d("key_addresses");
        String[] lat = n.a(item).a().d("key_latitude");
        String[] lon = n.a(item).a().d("key_longitude");
        items.clear();
        for (int i = 0; i < p.length; i++) {
          Place theWheelsOnTheBus =
            new Place(p[i], a[i], Double.valueOf(lat[i]),
              Double.valueOf(lon[i]));
          items.add(theWheelsOnTheBus);
        }
      } else {
        // any other path carries a numbered bitmap
        int key = Integer.valueOf(path.substring(1));
        Log.i("PhoneListenerSvc", "bitmap sent! #" + key);
        com.google.android.gms.wearable.m dataMap = n.a(item).a();
        // The asset is stored under the prefix plus the key, so path "/3" reads the asset stored
        // with 3 appended to the prefix.
        if (dataMap.a("Villanova" + key)) {
          bitmaps.put(key, loadBitmap(dataMap.c("Villanova" + key)));
        }
        //notify the activity once bitmap 0 has arrived
        if (key == 0) {
          // The broadcast depends only on bitmap 0 having arrived, so bitmaps with other keys may
          // still be on their way.
          android.support.v4.b.f.a(this).a(new Intent("CardActivity"));
          Log.i("PhoneListenerSvc", "data ready, sending local broadcast: " + items.size() + " items");
        }
      }
    }
  }

  @Override
  public void a(s node) {
  }

  @Override
  public void b(s peerConnectedEvent) {
  }

  /**
   * build and connect the Wearable API client
   */
  @Override
  public void onCreate() {
    super.onCreate();
    Log.i("PhoneListenerSvc", "Create listener service");
    apiClient = new com.google.android.gms.common.api.j(this).
      a(x.l).
      a((l) this).
      a((m) this)
      .b();
    apiClient.b();
  }

  /**
   * destroy the connection to the Data Items API
   */
  @Override
  public void onDestroy() {
    super.onDestroy();
    // When the client is not connected, the reference is kept and is not cleared.
    if (apiClient != null && apiClient.d()) {
      apiClient.c();
      apiClient = null;
      Log.w("PhoneListenerSvc", "destroy and disconnect");
    }
  }
}
