package com.quavator.advwikiwhere;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Shows the places the phone sent as cards, one at a time, when the "CardActivity" broadcast
 * says new data has arrived.
 */
public class CardUpdateReceiver extends BroadcastReceiver {
    private final CardActivity activity;
    int index = 0;

    public CardUpdateReceiver(CardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every update starts again at the first card, whatever card was showing before.
        showCard(0);
    }

    /**
     * Shows the place at the given position, kept within the list, or a message when there is none.
     */
    void showCard(int position) {
        ViewGroup container = (ViewGroup) activity.findViewById(R.id.container);
        // The container holds one view at a time: either the card or the message.
        container.removeAllViews();
        // With no places the message is shown and index keeps its old value.
        if (PhoneListenerSvc.items.isEmpty()) {
            TextView message = new TextView(activity);
            message.setText(R.string.no_places);
            message.setTextColor(Color.WHITE);
            container.addView(message);
            return;
        }
        // Clamps to 0..size-1. With 7 places, position 7 shows index 6 and position -1 shows index
        // 0.
        index = Math.max(0, Math.min(position, PhoneListenerSvc.items.size() - 1));
        Place place = PhoneListenerSvc.items.get(index);
        View card = activity.getLayoutInflater().inflate(R.layout.place_card, container, false);
        ((TextView) card.findViewById(R.id.card_name)).setText(place.name);
        ((TextView) card.findViewById(R.id.card_address)).setText(place.address);
        // A place without a picture has no bitmap, and the card then keeps the layout's own image.
        Bitmap bitmap = PhoneListenerSvc.bitmaps.get(index);
        if (bitmap != null) {
            ((ImageView) card.findViewById(R.id.card_image)).setImageBitmap(bitmap);
        }
        container.addView(card);
    }
}
