package com.quavator.advwikiwhere;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.data.FreezableUtils;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Listens to the Data Items service for the names list and the bitmaps sent by the phone.
 */
public class PhoneListenerSvc extends WearableListenerService implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
  /**
   * Static and shared with the activity. The "/names" event clears and refills this list in place,
   * so readers can see a partly built list.
   */
  public static volatile ArrayList<Place> items = new ArrayList<>();
  public static volatile HashMap<Integer, Bitmap> bitmaps = new HashMap<>();
  private GoogleApiClient apiClient;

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
    if (!apiClient.isConnected()) {
      Log.w("PhoneListenerSvc", "not connected, blocking next");
      // Waits at most one second for a connection, then gives up and returns null.
      ConnectionResult connectionResult =
        apiClient.blockingConnect(1, TimeUnit.SECONDS);
      if (!connectionResult.isSuccess()) {
        Log.e("PhoneListenerSvc", "issues connecting, no bitmap");
        return null;
      }
    }

    // Blocking call, so this method must not run on the main thread.
    InputStream assetInputStream =
      Wearable.DataApi.getFdForAsset(apiClient, asset)
        .await().getInputStream();

    if (assetInputStream == null) {
      Log.w("PhoneListenerSvc", "no input stream, Requested an unknown Asset.");
      return null;
    }
    // decode the stream into a bitmap
    Bitmap bitmap = BitmapFactory.decodeStream(assetInputStream);
    try {
      assetInputStream.close();
    } catch (IOException e) {
      Log.e("PhoneListenerSvc", e.getMessage());
      e.printStackTrace();
    }
    return bitmap;
  }

  @Override
  public void onConnected(Bundle bundle) {

  }

  @Override
  public void onConnectionSuspended(int i) {

  }

  /**
   * if it can't connect, it can't connect. return a reasonable state to the view
   *
   * @param connectionResult result object
   */
  @Override
  public void onConnectionFailed(ConnectionResult connectionResult) {
    Log.e("PhoneListenerSvc", "Wearable API connection failed");
    // Sends the activity its refresh broadcast even on failure, so the view can show whatever
    // state is already held.
    LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("CardActivity"));
  }

  /**
   * data has changed on the DataItems, re compile and dispatch.
   *
   * @param dataEvents the events logged
   */
  @Override
  public void onDataChanged(DataEventBuffer dataEvents) {
    List<DataEvent> events =
      FreezableUtils.freezeIterable(dataEvents);
    Log.v("PhoneListenerSvc", "data changed event status:" + dataEvents.getStatus());
    for (DataEvent event : events) {
      DataItem item = event.getDataItem();
      String path = item.getUri().getPath();
      Log.i("PhoneListenerSvc", "path " + item.getUri().getPath());
      if ("/names".equals(path)) {
        // item was already dereferenced for the path above, so this branch cannot be reached with
        // a null item.
        if (item == null) {
          //the list is empty, start the view off blank
          LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("CardActivity"));
          Log.e("PhoneListenerSvc", "no names data, returning to CardActivity empty");
          break;
        }
        DataMap dataMap = DataMapItem.fromDataItem(item).getDataMap();
        Log.i("PhoneListenerSvc", "keys? " + dataMap.toString());
        if (!dataMap.containsKey("key_names")) {
          Log.e("PhoneListenerSvc", "names array missing!");
          LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("CardActivity"));
          // the bitmap events of the same batch are still read
          continue;
        }
        // The addresses and coordinate arrays are indexed with the names' index, so each must be
        // at least as long as the names array.
        String[] names = DataMapItem.fromDataItem(item).getDataMap().getStringArray("key_names");
        String[] addresses = DataMapItem.fromDataItem(item).getDataMap().getStringArray("key_addresses");
        String[] lat = DataMapItem.fromDataItem(item).getDataMap().getStringArray("key_latitude");
        String[] lon = DataMapItem.fromDataItem(item).getDataMap().getStringArray("key_longitude");
        items.clear();
        for (int i = 0; i < names.length; i++) {
          Place place =
            new Place(names[i], addresses[i], Double.valueOf(lat[i]),
              Double.valueOf(lon[i]));
          items.add(place);
        }
      } else {
        // any other path carries a numbered bitmap
        int key = Integer.valueOf(path.substring(1));
        Log.i("PhoneListenerSvc", "bitmap sent! #" + key);
        DataMap dataMap = DataMapItem.fromDataItem(item).getDataMap();
        // The asset is stored under the prefix plus the key, so path "/3" reads the asset stored
        // with 3 appended to the prefix.
        if (dataMap.containsKey("Villanova" + key)) {
          bitmaps.put(key, loadBitmap(dataMap.getAsset("Villanova" + key)));
        }
        //notify the activity once bitmap 0 has arrived
        if (key == 0) {
          // The broadcast depends only on bitmap 0 having arrived, so bitmaps with other keys may
          // still be on their way.
          LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("CardActivity"));
          Log.i("PhoneListenerSvc", "data ready, sending local broadcast: " + items.size() + " items");
        }
      }
    }
  }

  @Override
  public void onPeerConnected(Node node) {
  }

  @Override
  public void onPeerDisconnected(Node node) {
  }

  /**
   * build and connect the Wearable API client
   */
  @Override
  public void onCreate() {
    super.onCreate();
    Log.i("PhoneListenerSvc", "Create listener service");
    apiClient = new GoogleApiClient.Builder(this).
      addApi(Wearable.API).
      addConnectionCallbacks(this).
      addOnConnectionFailedListener(this)
      .build();
    apiClient.connect();
  }

  /**
   * destroy the connection to the Data Items API
   */
  @Override
  public void onDestroy() {
    super.onDestroy();
    // A client that is still connecting is disconnected as well.
    if (apiClient != null) {
      apiClient.disconnect();
      apiClient = null;
      Log.w("PhoneListenerSvc", "destroy and disconnect");
    }
  }
}
