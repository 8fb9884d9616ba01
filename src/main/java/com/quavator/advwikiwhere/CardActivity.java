package com.quavator.advwikiwhere;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.wearable.view.DismissOverlayView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

/**
 * the main UI and display activity.
 */
public class CardActivity extends Activity implements View.OnTouchListener {
  /**
   * Unregistered in onPause and registered again through messagePhone on every resume, so this
   * activity only gets updates while it is in the foreground.
   */
  BroadcastReceiver updateReceiver = new CardUpdateReceiver(this);
  private DismissOverlayView dismissOverlay;

  CardTouchHandler touchHandler = null;

  /**
   * call a Service from the activity and play an updating animation on the view
   */
  private void messagePhone() {
    // Registration comes before the service starts so a reply broadcast that arrives quickly is
    // not missed.
    LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, new IntentFilter("CardActivity"));
    startService(new Intent(this, TriggerPhone.class));
    Log.i("CardActivity", "messaging phone");
    final View v = findViewById(R.id.container);
    ObjectAnimator fadeOut = ObjectAnimator.ofFloat(v, "alpha", 0);
    fadeOut.setDuration(2000);

    ObjectAnimator slideIn =
      ObjectAnimator.ofFloat(v, "translationX", -500, 0);
    slideIn.setDuration(2000);

    ObjectAnimator fadeIn = ObjectAnimator.ofFloat(v, "alpha", 0, 1);
    fadeIn.setDuration(2000);

    // fade the view out, then slide it in from the left while fading it back in
    AnimatorSet set = new AnimatorSet();
    // Runs fadeOut for 2000 ms, then slideIn and fadeIn together for another 2000 ms, about 4
    // seconds in all.
    set.play(slideIn).with(fadeIn).after(fadeOut);
    set.start();
  }

  /**
   * on creation, given first state, create everything.
   * @param savedInstanceState saved state
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.nearby_cards);
    Log.v("CardActivity", "create");
    dismissOverlay =
      (DismissOverlayView) findViewById(R.id.dismiss_overlay);
    //keeps track of how often the activity has been started: the intro.
    int launchCount = getPreferences(Context.MODE_PRIVATE).getInt("CardActivity", 1);
    // The stored count starts at 1 on first launch and the increment reads a default of 0, so the
    // intro is counted up to 9.
    if (launchCount < 9) {
      Toast.makeText(this, R.string.long_press_intro, Toast.LENGTH_SHORT).show();
      getPreferences(Context.MODE_PRIVATE).edit().putInt("CardActivity",
        getPreferences(Context.MODE_PRIVATE).getInt("CardActivity", 0) + 1).commit();
    }

    //listen only on the top content view here.
    findViewById(android.R.id.content).setOnTouchListener(this);
    // onTouch returns false until this handler is set.
    touchHandler = new CardTouchHandler(this);
  }

  @Override
  protected void onPause() {
    super.onPause();
    LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
  }

  /**
   * registers the update receiver again and asks the phone for data on every resume.
   */
  @Override
  protected void onResume() {
    super.onResume();
    messagePhone();
  }

  public void showDismissOverlay() {
    // Throws if called before onCreate has set dismissOverlay.
    dismissOverlay.show();
  }

  @SuppressLint("ClickableViewAccessibility")
  @Override
  public boolean onTouch(View v, MotionEvent event) {
    if (touchHandler == null) {
      return false;
    }
    // Passes the touch to the activity's own handling when its gesture detector does not
    // consume it.
    return (touchHandler.gestureDetector.onTouchEvent(event) || super.onTouchEvent(event));
  }
}
