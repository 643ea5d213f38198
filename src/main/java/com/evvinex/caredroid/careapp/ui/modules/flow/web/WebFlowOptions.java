/*
 * Deserializes an options string from the JavaScript bridge by reading it twice: once through the
 * web-flow Gson instance into the annotated fields, and once as a JSON tree whose top-level keys
 * are listed. The list shows which options were actually present, while the fields only show
 * values, so an absent key and one sent as null both leave a field null but differ in the list.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.web;

import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.ui.utils.AndroidJavaScriptBridge;
import com.google.gson.internal.Primitives;
import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonNull;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.MalformedJsonException;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Options of a web flow JSON request. Besides the deserialized values, the names (keys) of the
 * top-level fields found in the request are collected in {@link #mOptionsList}.
 */
public class WebFlowOptions extends AndroidJavaScriptBridge.OptionsHandler {

    @SerializedName("backHint") public String mBackHint;
    @SerializedName("belovedId") public String mBelovedId;
    @SerializedName("close") public Boolean mClose;
    @SerializedName("frontHint") public String mFrontHint;
    @SerializedName("frontOnly") public Boolean mFrontOnly;
    @SerializedName("label") public String mLabel;
    @SerializedName("leftButton") public String mLeftButton;
    @SerializedName("manual") public Boolean mManual;
    @SerializedName("name") public String mName;
    @SerializedName("path") public String mPath;
    @SerializedName("person") public Person mPerson;
    @SerializedName("rightButton") public String mRightButton;
    @SerializedName("state") public String mState;
    @SerializedName("title") public String mTitle;
    @SerializedName("url") public String mUrl;

    public List<String> mOptionsList = new ArrayList<>();

    /**
     * Converts this JSON blob into a {@link WebFlowOptions} object.
     * @param json The JSON string to deserialize.
     * @return the parsed options, with the names of the top-level fields collected.
     */
    @Override
    public Object fromBridge(String json) {
        // A new instance is built rather than this one being filled; Primitives.wrap leaves a
        // non-primitive class unchanged, so this amounts to a checked cast.
        WebFlowOptions options = Primitives.wrap(WebFlowOptions.class)
            .cast(GsonFactory.getWebFlowFactory().fromJson(json, (Type) WebFlowOptions.class));
        // The list is emptied so that it holds only the keys gathered below.
        options.mOptionsList.clear();

        final JsonElement element;
        // The second pass accepts a single JSON value only: trailing text, as in {"title":"a"} x,
        // ends in JsonSyntaxException, and reader I/O failures become JsonIOException.
        try {
            JsonReader reader = new JsonReader(new StringReader(json));
            element = JsonParser.parseReader(reader);
            if (!(element instanceof JsonNull) && reader.peek() != JsonToken.END_DOCUMENT) {
                throw new JsonSyntaxException("Did not consume the entire document.");
            }
        } catch (MalformedJsonException e) {
            throw new JsonSyntaxException(e);
        } catch (IOException e) {
            throw new JsonIOException(e);
        } catch (NumberFormatException e) {
            throw new JsonSyntaxException(e);
        }

        // Keys come in document order and only from the top level, so
        // {"title":"a","person":{"name":"b"}} gives [title, person]; a top-level array or
        // primitive makes getAsJsonObject throw IllegalStateException.
        for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
            options.mOptionsList.add(entry.getKey());
        }

        return options;
    }
}
