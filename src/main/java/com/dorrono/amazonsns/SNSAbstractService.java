package com.dorrono.amazonsns;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dorrono.amazonsns.models.SNSData;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * Reads a push message that SNS delivered (the intent a push receiver starts this service with)
 * into SNSData and hands it to the subclass by its type. The message's JSON payload travels under
 * the "default" extra and its type under "message_type" ("gcm" when absent).
 */
public abstract class SNSAbstractService extends IntentService {

    public static final String EXTRA_MESSAGE_TYPE = "message_type";
    public static final String EXTRA_PAYLOAD = "default";
    public static final String TYPE_MESSAGE = "gcm";
    public static final String TYPE_DELETED = "deleted_messages";
    public static final String TYPE_SEND_ERROR = "send_error";

    public SNSAbstractService() {
        super("SNSAbstractService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent != null ? intent.getExtras() : null;
        if (extras == null || extras.isEmpty()) {
            emptyExtras();
            return;
        }

        String type = extras.getString(EXTRA_MESSAGE_TYPE, TYPE_MESSAGE);
        String payload = extras.getString(EXTRA_PAYLOAD);
        if (TYPE_MESSAGE.equals(type) && TextUtils.isEmpty(payload)) {
            emptyData();
            return;
        }

        SNSData.Content content;
        try {
            content = new Gson().fromJson(payload, SNSData.Content.class);
        } catch (JsonParseException e) {
            content = null;
        }
        SNSData<SNSData.Content> sns = new SNSData<>(type, content);

        if (TYPE_SEND_ERROR.equals(type)) {
            onErrorReceived(sns);
        } else if (TYPE_DELETED.equals(type)) {
            onDeletedReceived(sns);
        } else if (content == null || TextUtils.isEmpty(content.getTitle()) || TextUtils.isEmpty(content.getDescription())
                || TextUtils.isEmpty(content.getUrl())) {
            // Nothing to build a notification from.
            emptyBuilder(sns);
        } else {
            onMessageReceived(sns);
        }
    }

    protected abstract void onMessageReceived(SNSData<?> sns);

    protected abstract void onDeletedReceived(SNSData<?> sns);

    protected abstract void onErrorReceived(SNSData<?> sns);

    protected abstract void emptyExtras();

    protected abstract void emptyData();

    protected abstract void emptyBuilder(SNSData<?> sns);
}
