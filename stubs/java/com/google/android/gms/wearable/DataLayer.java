// Stand-in for Google Play Services' Wearable data layer: carries messages and data items between the
// phone and watch halves of this one app by starting the app's own WearableListenerServices.
package com.google.android.gms.wearable;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;

class DataLayer implements DataApi, MessageApi, NodeApi {
    static final String ACTION_MESSAGE_RECEIVED = "com.google.android.gms.wearable.MESSAGE_RECEIVED";
    static final String ACTION_DATA_CHANGED = "com.google.android.gms.wearable.DATA_CHANGED";

    static final String EXTRA_PATH = "com.google.android.gms.wearable.extra.PATH";
    static final String EXTRA_DATA = "com.google.android.gms.wearable.extra.DATA";
    static final String EXTRA_SOURCE_NODE_ID = "com.google.android.gms.wearable.extra.SOURCE_NODE_ID";
    static final String EXTRA_DATA_MAP = "com.google.android.gms.wearable.extra.DATA_MAP";

    /** WearableStatusCodes.TARGET_NODE_NOT_CONNECTED. */
    static final int TARGET_NODE_NOT_CONNECTED = 4000;

    /** The other half of the app: the one connected, nearby node. */
    static final Node COMPANION = new CompanionNode();

    private int nextRequestId = 1;

    @Override
    public PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
        // The result is always the single fixed companion node with a success status; the real
        // call lists the devices actually connected.
        return new PendingResult<GetConnectedNodesResult>(new GetConnectedNodesResult() {
            @Override
            public List<Node> getNodes() {
                return Collections.singletonList(COMPANION);
            }

            @Override
            public Status getStatus() {
                return new Status(0);
            }
        });
    }

    @Override
    public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId,
            String path, byte[] data) {
        if (!COMPANION.getId().equals(nodeId)) {
            return new PendingResult<SendMessageResult>(
                    new MessageResult(new Status(TARGET_NODE_NOT_CONNECTED), -1));
        }
        Intent intent = new Intent(ACTION_MESSAGE_RECEIVED)
                .putExtra(EXTRA_PATH, path)
                .putExtra(EXTRA_DATA, data)
                .putExtra(EXTRA_SOURCE_NODE_ID, COMPANION.getId());
        // Delivery happens by starting this same app's listener services, not by reaching another
        // device as the real call does.
        startListeners(client.getContext(), intent);
        int requestId;
        synchronized (this) {
            requestId = nextRequestId++;
        }
        return new PendingResult<SendMessageResult>(new MessageResult(new Status(0), requestId));
    }

    @Override
    public PendingResult<DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request) {
        final Item item = new Item(request.path, request.data, request.dataMap);
        // Only the path and DataMap go into the intent; the request's raw bytes are left out, so
        // listeners see null data, unlike the real layer.
        Intent intent = new Intent(ACTION_DATA_CHANGED).putExtra(EXTRA_PATH, request.path);
        if (request.dataMap != null) {
            intent.putExtra(EXTRA_DATA_MAP, request.dataMap);
        }
        startListeners(client.getContext(), intent);
        return new PendingResult<DataItemResult>(new DataItemResult() {
            @Override
            public DataItem getDataItem() {
                return item;
            }

            @Override
            public Status getStatus() {
                return new Status(0);
            }
        });
    }

    @Override
    public PendingResult<GetFdForAssetResult> getFdForAsset(GoogleApiClient client, Asset asset) {
        // The bytes are read straight from the asset, and null bytes give a null stream; the real
        // call fetches the asset through the data layer.
        final byte[] bytes = asset.data;
        return new PendingResult<GetFdForAssetResult>(new GetFdForAssetResult() {
            @Override
            public InputStream getInputStream() {
                return bytes != null ? new ByteArrayInputStream(bytes) : null;
            }

            @Override
            public Status getStatus() {
                return new Status(0);
            }
        });
    }

    /** Starts every service of the app that handles the intent's action, each by explicit component. */
    @SuppressWarnings("deprecation")
    private static void startListeners(Context context, Intent intent) {
        Intent query = new Intent(intent.getAction()).setPackage(context.getPackageName());
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(query, 0);
        for (ResolveInfo info : services) {
            ServiceInfo service = info.serviceInfo;
            context.startService(new Intent(intent)
                    .setComponent(new ComponentName(service.packageName, service.name)));
        }
    }

    private static final class CompanionNode implements Node {
        @Override
        public String getId() {
            return "companion";
        }

        @Override
        public String getDisplayName() {
            return "Companion";
        }

        @Override
        public boolean isNearby() {
            return true;
        }
    }

    private static final class MessageResult implements SendMessageResult {
        private final Status status;
        private final int requestId;

        MessageResult(Status status, int requestId) {
            this.status = status;
            this.requestId = requestId;
        }

        @Override
        public int getRequestId() {
            return requestId;
        }

        @Override
        public Status getStatus() {
            return status;
        }
    }

    /** A data item: Uri wear://companion/path, its bytes and its DataMap (null when none). */
    static final class Item implements DataItem {
        private final Uri uri;
        private final byte[] data;
        final DataMap dataMap;

        Item(String path, byte[] data, DataMap dataMap) {
            // The authority is always companion; the real Uri names the node that put the item.
            this.uri = new Uri.Builder().scheme("wear").authority(COMPANION.getId()).path(path).build();
            this.data = data;
            this.dataMap = dataMap;
        }

        @Override
        public Uri getUri() {
            return uri;
        }

        @Override
        public byte[] getData() {
            return data;
        }
    }

    static final class Event implements DataEvent {
        private final DataItem item;
        private final int type;

        Event(DataItem item, int type) {
            this.item = item;
            this.type = type;
        }

        @Override
        public DataItem getDataItem() {
            return item;
        }

        @Override
        public int getType() {
            return type;
        }
    }

    static final class Message implements MessageEvent {
        private final String path;
        private final byte[] data;
        private final String sourceNodeId;

        Message(String path, byte[] data, String sourceNodeId) {
            this.path = path;
            this.data = data;
            this.sourceNodeId = sourceNodeId;
        }

        @Override
        public String getPath() {
            return path;
        }

        @Override
        public byte[] getData() {
            return data;
        }

        @Override
        public String getSourceNodeId() {
            return sourceNodeId;
        }
    }
}
