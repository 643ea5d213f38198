/*
 * Lists persons from a prepared ORMLite query in a ListView and turns each user action into a
 * module action request for the parent. onCreate picks the callback, then builds the query and the
 * adapter. The base class then obtains the loader through getLoaderId and getLoader, and
 * onLoadFinished marks the person whose id is in this fragment's URI. Add-profile, settings and
 * person selection all go through exitAsked, while toolbar navigation sends a plain
 * edit-close-cancelled through AppHelper. onCreateView touches the bound views only after
 * super.onCreateView has returned.
 */
package com.evvinex.caredroid.careapp.ui.modules.evvinex;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.loader.content.Loader;
import androidx.transition.ViewGroupUtilsApi14;

import butterknife.BindView;
import butterknife.OnClick;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.analytics.AnalyticsEvent;
import com.evvinex.caredroid.analytics.AnalyticsProperty;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.content.loader.OrmliteLoader;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.adapter.BelovedsAdapter;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.AdapterExt;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseProgressCollectionFragment;
import com.evvinex.caredroid.careapp.ui.common.postprocessors.BelovedsPostProcessor;
import com.evvinex.caredroid.careapp.ui.modules.ActivityAnimationOptions;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.settings.SettingsParameters;
import com.evvinex.caredroid.careapp.ui.view.scrollable.BaseScrollableContainer;
import com.evvinex.caredroid.careapp.ui.view.scrollable.ListViewScrollableContainer;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.j256.ormlite.stmt.PreparedQuery;
import com.walmart.caredroid.R;

import app.helpers.AppHelper;

import java.util.List;

import kotlin.Unit;

/**
 * Use the {@link EvviNexFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class EvviNexFragment extends BaseProgressCollectionFragment<Person> {

    /**
     * Also serves as the key from which PERSON_LIST_LOADER_ID is derived.
     */
    public static final String TAG = EvviNexFragment.class.getCanonicalName();

    /**
     * getLoader builds a loader only for this id, and getLoaderId reports it to the base class.
     */
    public static final int PERSON_LIST_LOADER_ID = Authorities.createLoaderId(TAG, "personListLoader");

    @BindView(R.id.module_evvinex_add_profile_bton)
    public FloatingActionButton mAddProfileBtn;

    @BindView(R.id.module_evvinex_list)
    public ListView mBelovedList;

    @BindView(R.id.module_evvinex_settings_bton)
    public FloatingActionButton mSettingsBtn;

    @BindView(R.id.module_evvinex_toolbar)
    public Toolbar mToolbar;

    /**
     * Created in onCreate and handed to the base class through getAdapter; onLoadFinished writes
     * its selected person id.
     */
    public BelovedsAdapter mBelovedAdapter;

    /**
     * Built in onCreate so that it already exists when getLoader passes it to OrmliteLoader.
     */
    public PreparedQuery<Person> mBelovedsQuery;

    /**
     * Starts as the fallback so there is a receiver before onCreate runs; onCreate replaces it
     * with the parent fragment when there is one.
     */
    public ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;

    /**
     * Final and empty until onCreateView sets its scrollable view to the list;
     * getScrollableContainer returns this same instance.
     */
    public final ListViewScrollableContainer mListViewScrollableContainer = new ListViewScrollableContainer();

    public static EvviNexFragment newInstance(Uri moduleUri) {
        EvviNexFragment fragment = new EvviNexFragment();
        // getUri later reads back this module URI, which is where the person id comes from.
        BaseFragment.setupInstance(fragment, moduleUri, false);
        return fragment;
    }

    /**
     * Every outgoing action is wrapped as an edit-close-cancelled request for the current person
     * on the "evvinex" module, carrying the real action as its result URI.
     */
    public final void exitAsked(final Uri resultAction) {
        ModuleUri uri = ModuleUri.performActionEditCloseCancelled();
        uri.withModuleResultUri(resultAction);
        // The person id is parsed from this fragment's own URI, so every wrapped request names the
        // person who is currently shown, not the target of the inner action.
        mCallback.onModuleActionAsked(
                uri
                        .forPerson(ModuleUri.getPersonId(getUri()))
                        .on("evvinex")
                        .build()
        );
    }

    @Override
    public AdapterExt getAdapter() {
        return mBelovedAdapter;
    }

    @Override
    public List<Person> getCollectionFromResult(LoaderResult result) {
        // The cast relies on BelovedsPostProcessor having produced a List of Person as the
        // post-process result.
        return (List<Person>) result.mPostProcessResult;
    }

    @Override
    public Loader getLoader(int id, Bundle args) {
        // Any other id yields null. The loader combines the prepared query, the beloveds
        // post-processor and the session controller.
        return id == PERSON_LIST_LOADER_ID
                ? OrmliteLoader.createLoader(getActivity(), Person.class, mBelovedsQuery, new BelovedsPostProcessor(), SessionController.getInstance())
                : null;
    }

    @Override
    public int getLoaderId() {
        return PERSON_LIST_LOADER_ID;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_module_evvinex;
    }

    @Override
    public BaseScrollableContainer getScrollableContainer() {
        return mListViewScrollableContainer;
    }

    @Override
    public int getContentType() {
        return 0;
    }

    @OnClick
    public void onAddProfileClickAsked() {
        // Packs an EvviNexModuleResult built from 0L, false and true under the result action key,
        // addresses it to everyone, and sends it through exitAsked.
        ModuleUri uri = ModuleUri.perform(EvviNexModuleResult.action);
        uri.withParcelableArgument(EvviNexModuleResult.action, new EvviNexModuleResult(0L, false, true));
        exitAsked(uri.forEveryone().build());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A parent fragment must implement ModuleCallback, or the cast throws ClassCastException;
        // without a parent the fallback stays.
        mCallback = mParentFragment == null ? ModuleCallback.Fallback.INSTANCE : (ModuleCallback) mParentFragment;
        mBelovedsQuery = BelovedsAdapter.prepareBelovedQuery();
        mBelovedAdapter = new BelovedsAdapter(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = super.onCreateView(inflater, container, savedInstanceState);
        // mBelovedList is set only by the view binding, so this link has to come after
        // super.onCreateView.
        mListViewScrollableContainer.mScrollableView = mBelovedList;
        mAddProfileBtn.setIconDrawable(ViewGroupUtilsApi14.createVectorTintedDrawable(requireContext(), R.drawable.icon_add, R.color.color_primary));
        mSettingsBtn.setIconDrawable(ViewGroupUtilsApi14.createVectorTintedDrawable(requireContext(), R.drawable.icon_settings, R.color.color_primary));
        // Navigation sends an edit-close-cancelled directly, without the inner result URI that
        // exitAsked adds.
        mToolbar.setNavigationOnClickListener(v -> AppHelper.sendEditCloseCancelled(mCallback));

        // Logs a "Menu viewed" event of type "Beloved list" each time the view is created.
        AnalyticsEvent.Builder builder = Analytics.builder();
        builder.mEvent.mTitle = "Menu viewed";
        AnalyticsProperty property = new AnalyticsProperty(builder);
        property.customProperty("Type", "Beloved list");
        property.trackEvent();

        return result;
    }

    /**
     * Runs when the full person has loaded after an item click. If ensureView fails, nothing is
     * sent. The flag is true only when the chosen person differs from the one in the URI: if the
     * URI holds 5, clicking 7 gives true and clicking 5 gives false. It returns Unit so that the
     * Kotlin lambda in the binding can call it.
     */
    public Unit onPersonLoaded(Person person, long currentPersonId, Person loadedPerson) {
        if (ensureView()) {
            ModuleUri uri = ModuleUri.perform(EvviNexModuleResult.action);
            uri.withParcelableArgument(
                    EvviNexModuleResult.action,
                    EvviNexModuleResult.Companion.selectPerson(person.getLocalId(), person.getLocalId() != currentPersonId)
            );
            exitAsked(uri.forEveryone().build());
        }
        return Unit.INSTANCE;
    }

    @OnClick
    public void onSettingsClickAsked() {
        Analytics.getInstance().trackFeature("Settings", "Clicked");

        // The settings edit action slides up on enter and slides down on return. It targets this
        // fragment's person on the "settings" module and is then wrapped by exitAsked.
        ModuleUri uri = ModuleUri.performActionEdit(new SettingsParameters(SettingsParameters.ViewType.MAIN).toActionParameters());
        uri.withParcelableArgument("enter_activity_options", ActivityAnimationOptions.create(R.anim.slide_up, R.anim.slide_up));
        uri.withParcelableArgument("return_activity_options", ActivityAnimationOptions.create(R.anim.slide_down, R.anim.slide_down));
        exitAsked(uri.forPerson(getUri()).on("settings").build());
    }

    @Override
    public void onLoadFinished(Loader loader, LoaderResult result) {
        super.onLoadFinished(loader, result);
        // Runs only when the loaded list is not empty. It sets the selection from the URI's person
        // id and refreshes the adapter so the highlight is redrawn.
        if (mCollectionCount != 0) {
            mBelovedAdapter.mSelectedPersonId = ModuleUri.getPersonId(getUri());
            mBelovedAdapter.notifyDataSetChanged();
        }
    }
}
