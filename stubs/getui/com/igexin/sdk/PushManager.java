/*
 * Stand-in for Getui's PushManager (package com.igexin.sdk), which no registry here serves. No
 * push service is reachable here: initialize / registerPushIntentService start the app's own
 * GTIntentService (DemoIntentService) and hand it a client id made here; a message reaches it
 * only through deliver, which a run or a test calls.
 */
package com.igexin.sdk;

import android.content.Context;

import com.igexin.sdk.message.GTTransmitMessage;

import java.nio.charset.Charset;
import java.util.UUID;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    private final String clientId = UUID.randomUUID().toString().replace("-", "");
    private Context context;
    private GTIntentService service;

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /** serviceClass: the app's GTIntentService, if that is what it passes. */
    public void initialize(Context context, Class<?> serviceClass) {
        if (serviceClass != null && GTIntentService.class.isAssignableFrom(serviceClass)) {
            start(context, serviceClass.asSubclass(GTIntentService.class));
        }
    }

    public void registerPushIntentService(Context context, Class<? extends GTIntentService> serviceClass) {
        start(context, serviceClass);
    }

    /** A new service each time, attached to the application that registers it. */
    private synchronized void start(Context context, Class<? extends GTIntentService> serviceClass) {
        this.context = context.getApplicationContext();
        try {
            service = serviceClass.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot make " + serviceClass.getName(), e);
        }
        service.attach(this.context);
        service.onCreate();
        service.onReceiveClientId(this.context, clientId);
    }

    /** No push server to tell. */
    public boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
        return false;
    }

    /**
     * Hands a pass-through message with this payload (UTF-8) to the service the application of
     * this context registered, as a push would; nothing happens before it has registered one.
     */
    public static void deliver(Context context, String payload) {
        Context app = context.getApplicationContext();
        GTIntentService service;
        synchronized (INSTANCE) {
            if (INSTANCE.service == null || INSTANCE.context != app) {
                return;
            }
            service = INSTANCE.service;
        }
        GTTransmitMessage msg = new GTTransmitMessage("", UUID.randomUUID().toString(),
                UUID.randomUUID().toString(), payload.getBytes(Charset.forName("UTF-8")),
                app.getPackageName(), INSTANCE.clientId);
        service.onReceiveMessageData(app, msg);
    }
}
