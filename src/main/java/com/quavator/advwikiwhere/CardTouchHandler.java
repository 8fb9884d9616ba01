package com.quavator.advwikiwhere;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Card gestures: a horizontal fling shows the next or previous card, a long press offers to exit.
 */
public class CardTouchHandler extends GestureDetector.SimpleOnGestureListener {
    final GestureDetector gestureDetector;
    private final CardActivity activity;

    public CardTouchHandler(CardActivity activity) {
        this.activity = activity;
        gestureDetector = new GestureDetector(activity, this);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // keeps the rest of the gesture coming
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Only a mostly horizontal fling changes the card. Returning false leaves vertical flings
        // unhandled.
        if (Math.abs(velocityX) <= Math.abs(velocityY)) {
            return false;
        }
        CardUpdateReceiver cards = (CardUpdateReceiver) activity.updateReceiver;
        // A leftward fling (negative x velocity) goes to the next card. showCard clamps the
        // position, so a fling past either end keeps the end card.
        cards.showCard(velocityX < 0 ? cards.index + 1 : cards.index - 1);
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        activity.showDismissOverlay();
    }
}
