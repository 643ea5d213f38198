/*
 * Bridge return carrying a contact's name and address; the name goes out under the key first_name,
 * so the web side must read it by that key.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.web.jsbridge;

import com.evvinex.caredroid.careapp.ui.utils.AndroidJavaScriptBridge;
import com.google.gson.annotations.SerializedName;

public class WebFlowJsContact extends AndroidJavaScriptBridge.Return {

    @SerializedName("first_name")
    public String mName;

    @SerializedName("address")
    public String mAddress;

    public WebFlowJsContact(String name, String address) {
        super();
        mName = name;
        mAddress = address;
    }
}
