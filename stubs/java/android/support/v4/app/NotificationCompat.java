// Stand-in for the support library's NotificationCompat: hands everything on to
// android.app.Notification.Builder.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class NotificationCompat {

    /** Adds extra options to a {@link Builder}. */
    public interface Extender {
        Builder extend(Builder builder);
    }

    public static class Builder {
        private final Notification.Builder frameworkBuilder;

        @SuppressWarnings("deprecation")
        public Builder(Context context) {
            frameworkBuilder = new Notification.Builder(context);
        }

        public Builder setSmallIcon(int icon) {
            frameworkBuilder.setSmallIcon(icon);
            return this;
        }

        public Builder setContentTitle(CharSequence title) {
            frameworkBuilder.setContentTitle(title);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            frameworkBuilder.setContentText(text);
            return this;
        }

        public Builder extend(Extender extender) {
            extender.extend(this);
            return this;
        }

        public Notification build() {
            return frameworkBuilder.build();
        }
    }

    public static class Action {
        final int icon;
        final CharSequence title;
        final PendingIntent actionIntent;

        Action(int icon, CharSequence title, PendingIntent actionIntent) {
            this.icon = icon;
            this.title = title;
            this.actionIntent = actionIntent;
        }

        /**
         * Only icon, title and intent are kept; the support library's Action.Builder also takes
         * extras and remote inputs, which this stub lacks.
         */
        public static final class Builder {
            private final int icon;
            private final CharSequence title;
            private final PendingIntent intent;

            public Builder(int icon, CharSequence title, PendingIntent intent) {
                this.icon = icon;
                this.title = title;
                this.intent = intent;
            }

            public Action build() {
                return new Action(icon, title, intent);
            }
        }
    }

    /** Wearable options; applied through android.app.Notification.WearableExtender. */
    public static class WearableExtender implements Extender {
        private final List<Action> actions = new ArrayList<Action>();

        public WearableExtender addAction(Action action) {
            actions.add(action);
            return this;
        }

        @Override
        @SuppressWarnings("deprecation")
        public Builder extend(Builder builder) {
            Notification.WearableExtender wearable = new Notification.WearableExtender();
            for (Action action : actions) {
                wearable.addAction(new Notification.Action.Builder(
                        action.icon, action.title, action.actionIntent).build());
            }
            builder.frameworkBuilder.extend(wearable);
            return builder;
        }
    }
}
