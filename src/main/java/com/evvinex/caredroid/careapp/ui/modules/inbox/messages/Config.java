/*
 * Configures the inbox messages module: InboxMessage as its model class, content type 18, the name
 * "inbox_messages", and null as its analytics type.
 */
package com.evvinex.caredroid.careapp.ui.modules.inbox.messages;

import android.content.Context;

import com.evvinex.caredroid.careapp.model.InboxMessage;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;

public class Config extends ModuleConfig {

    public Config(Context context) {
        super(context);
    }

    @Override
    public Class getModelClass() {
        return InboxMessage.class;
    }

    @Override
    public int getContentType() {
        return 18;
    }

    @Override
    public String getAnalyticsType() {
        return null;
    }

    @Override
    public String getName() {
        return "inbox_messages";
    }
}
