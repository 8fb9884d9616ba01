package com.quavator.advwikiwhere;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import java.util.ArrayList;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

/**
 * Sends an empty trigger message to each nearby phone node, then listens for the local
 * "TriggerPhone" broadcast. A timer task is scheduled to run after 45 seconds.
 */
public class TriggerPhone extends IntentService implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
  GoogleApiClient apiClient;
  BroadcastReceiver replyReceiver = new TriggerReplyReceiver(this);
  private boolean connected = false;

  public TriggerPhone() {
    super("TriggerPhone");
  }

  @Override
  public void onConnectionSuspended(int i) {
    Log.w("TriggerPhone", "suspended");
  }

  @Override
  public void onConnected(Bundle bundle) {
    Log.v("TriggerPhone", "connected, good thing");
    // onHandleIntent reads this flag on its worker thread while the connection callback sets it,
    // and the field is not volatile.
    connected = true;
  }

  @Override
  public void onConnectionFailed(ConnectionResult connectionResult) {
    Log.e("TriggerPhone", "connect failed");
  }
  /**
   * collect the ids of the connected nodes that are nearby.
   */
  String[] getNodeIds() {
    ArrayList<String> results = new ArrayList<>();
    NodeApi.GetConnectedNodesResult nodes =
      Wearable.NodeApi.getConnectedNodes(apiClient).await();
    for (Node node : nodes.getNodes()) {
      if (node.isNearby()) {
        results.add(node.getId());
      }
    }
    String[] ret = new String[results.size()];
    results.toArray(ret);
    Log.v("TriggerPhone", "got node ids " + ret.length);
    return ret;
  }

  /**
   * build and connect the Wearable API client.
   */
  @Override
  public void onCreate() {
    super.onCreate();
    apiClient = new GoogleApiClient.Builder(this).
      addApi(Wearable.API).
      addConnectionCallbacks(this).
      addOnConnectionFailedListener(this)
      .build();
    apiClient.connect();
  }

  /**
   * disconnect the client explicitly
   */
  @Override
  public void onDestroy() {
    super.onDestroy();
    // a client that is still connecting is disconnected as well
    if (apiClient != null) {
      apiClient.disconnect();
    }
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    //blocking calls are fine here: this runs on a background thread.
    String[] nodes = getNodeIds();
    Log.i("TriggerPhone", "device node check " + connected);
    // Waits up to 2 seconds for a connection when the callback has not yet reported one.
    if (connected || apiClient.blockingConnect(2, TimeUnit.SECONDS).isSuccess()) {

        if (nodes != null && nodes.length > 0) {
          for (String node : nodes) {
            // Sends a message with an empty path and empty payload to each node, waiting up to 10
            // seconds per node.
            MessageApi.SendMessageResult result = Wearable.MessageApi.sendMessage(
              apiClient, node, "", new byte[0])
              .await(10, TimeUnit.SECONDS);
            Log.i("TriggerPhone", node + " connect results? " + result.getStatus().isSuccess());
          }
        } else {
          Log.e("TriggerPhone", "no nodes found! Big problem");
        }
        Log.i("TriggerPhone", "trigger message sent! now wait");
        // The receiver is registered only after all the sends have finished, so a reply that
        // arrives before this point is not received.
        LocalBroadcastManager.getInstance(this).registerReceiver(replyReceiver, new IntentFilter("TriggerPhone"));

        Timer stopSvc = new Timer();
        // StopServiceTask gets this service and runs after 45000 ms, which is 45 seconds.
        stopSvc.schedule(new StopServiceTask(this), 45000);
        //the timer stops the service later if it isn't done
        Log.i("TriggerPhone", "disconnecting client");
    } else {
      Log.e("TriggerPhone", "error connecting API client");
    }
  }
}
