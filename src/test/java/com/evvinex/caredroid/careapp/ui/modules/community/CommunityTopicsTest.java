package com.evvinex.caredroid.careapp.ui.modules.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.content.ContentProviderClient;
import android.content.SyncResult;
import android.os.Bundle;

import com.evvinex.caredroid.CareDroidApplication;
import com.evvinex.caredroid.auth.SignInTest;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.service.sync.SyncService;
import com.evvinex.caredroid.careapp.ui.activity.MainShellActivity;
import com.evvinex.caredroid.careapp.ui.activity.ModalActivity;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import org.robolectric.Robolectric;
import com.evvinex.caredroid.careapp.model.community.Category;
import com.evvinex.caredroid.careapp.model.community.Topic;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.service.AccountServiceHelper;
import com.evvinex.caredroid.careapp.service.sync.SyncAdapter;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.walmart.caredroid.R;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import stubserver.StubServer;

/** After joining the community, the category viewer's topics sync brings the forum's topics to the phone. */
@RunWith(RobolectricTestRunner.class)
public class CommunityTopicsTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aJoinedUserGetsTheTopicsOfACategory() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        SignInTest.signUpThroughTheApp(server, "forum.user@example.com", "secret1");
        Intent mainShell = SignInTest.nextActivity(application);   // the first sync is over

        // The join screen's button: the view model signs the user up to the community.
        CommunityJoinViewModel join = new CommunityJoinViewModel();
        join.setApplication((CareDroidApplication) application);
        join.joinCommunity("ann_lee");
        assertTrue("the community key is kept",
                SignInTest.waitFor(() -> AccountServiceHelper.getCommunityApiKey(application) != null));
        String key = AccountServiceHelper.getCommunityApiKey(application);

        // A topic written on the forum's web pages.
        JsonObject category = JsonParser.parseString(call("GET", "/categories.json?api_key=" + key, null)).getAsJsonObject()
                .getAsJsonObject("category_list").getAsJsonArray("categories").get(0).getAsJsonObject();
        long categoryId = category.get("id").getAsLong();
        // The forum's categories as the phone keeps them (no connector of the tree syncs type 25 yet).
        Content.get().getBaseDao(Category.class).create(GsonFactory.getCacheFactory().fromJson(category, Category.class));
        JsonObject topic = new JsonObject();
        topic.addProperty("category", categoryId);
        topic.addProperty("title", "Night shifts with mum");
        topic.addProperty("raw", "How do you all manage the nights?");
        call("POST", "/posts.json?api_key=" + key, topic.toString());

        // The category's link opens the category viewer in the main shell; it asks for its topics
        // (fetchTopics: sync type 27 for the current person).
        Person me = (Person) Content.get().getBaseDao(Person.class).queryBuilder().where()
                .eq("id", server.personIdOf("forum.user@example.com")).queryForFirst();
        mainShell.setData(ModuleUri.performActionViewer().forPerson(me.getLocalId()).on("community").withId(categoryId).build());
        Robolectric.buildActivity(MainShellActivity.class, mainShell).setup();
        // The shell opens the module in a modal screen.
        Activity screen = Robolectric.buildActivity(ModalActivity.class, SignInTest.nextActivity(application)).setup().get();
        assertTrue("the category viewer shows the category",
                SignInTest.waitFor(() -> hasText(screen.getWindow().getDecorView(), "General")));
        runTheRequestedSync(application);

        List<Topic> topics = Content.get().getBaseDao(Topic.class).queryBuilder().where().eq("category_id", categoryId).query();
        assertEquals(1, topics.size());
        assertEquals("Night shifts with mum", topics.get(0).getTitle());
    }

    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Android runs the app's sync adapter with the extras of the last sync the app requested. */
    private static void runTheRequestedSync(Application application) throws Exception {
        String authority = application.getString(R.string.cz_authority_content);
        Account account = AccountManager.get(application).getAccountsByType(application.getString(R.string.cz_authority_account))[0];
        assertTrue("a sync was requested", SignInTest.waitFor(() -> ShadowContentResolver.getStatus(account, authority) != null
                && ShadowContentResolver.getStatus(account, authority).syncExtras != null
                && ShadowContentResolver.getStatus(account, authority).syncExtras.getString(SyncService.KEY_SYNC_PARAMETERS, "").contains("categoryId")));
        Bundle extras = ShadowContentResolver.getStatus(account, authority).syncExtras;
        try (ContentProviderClient provider = application.getContentResolver().acquireContentProviderClient(authority)) {
            new SyncAdapter(application, true).onPerformSync(account, extras, authority, provider, new SyncResult());
        }
    }

    private String call(String method, String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setRequestMethod(method);
        if (json != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        assertEquals(200, c.getResponseCode());
        try (InputStreamReader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).toString();
        }
    }
}
