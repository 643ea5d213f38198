/*
 * A base for card fragments that are built from a URI argument, load data segments through a
 * UriLoader and pass a loaded "people" segment to a subclass hook. setupInstance stores the URI;
 * onCreate picks the callback, restores the card tag and builds the loader, which
 * onActivityCreated starts and onDestroyView destroys. A ViewLifecycleOwner is created in
 * onViewCreated and then driven by the fragment's start, resume, pause, stop and destroy-view
 * callbacks, so it lasts only as long as the view. attachSelf and detachSelf need mCardsWrapper to
 * be set first.
 */
package com.evvinex.caredroid.careapp.ui.common.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.Observer;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.events.content.EventProvider;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.evvinex.caredroid.careapp.ui.common.cards.CardsWrapper;
import com.evvinex.caredroid.careapp.ui.common.postprocessors.PersonPostProcessor;
import com.evvinex.caredroid.careapp.ui.common.viewmodel.ViewLifecycleOwner;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.UriProvider;

public abstract class CardFragment extends Fragment implements
        ModuleUri.UriLoader.Callback,
        UriProvider {

    private static final String KEY_CARD_TAG = "CardFragment.CardTag";

    public ViewLifecycleOwner mViewLifecycleOwner;
    public CardsWrapper mCardsWrapper;
    public ModuleUri.UriLoader mUriLoader;

    public String mCardTag;
    public Unbinder mUnbinder;

    /**
     * Defaults to the fallback instance, so it is not null unless a caller assigns null. onCreate
     * replaces it when the parent fragment implements ModuleCallback.
     */
    public ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;
    /**
     * Sends each Person to the same hook that onSegmentLoaded uses for the "people" segment.
     */
    public Observer<Person> mPersonObserver = person -> onSegmentPeopleLoaded(person);

    /**
     * Stores the URI under the key that getUri reads back. Because the instance is retained across
     * activity recreation, its fields outlive a single activity.
     */
    public static <T extends CardFragment> T setupInstance(T fragment, Uri uri) {
        Bundle args = new Bundle();
        args.putParcelable(BaseFragment.KEY_FRAGMENT_URI_ARG, uri);
        fragment.setArguments(args);
        fragment.setRetainInstance(true);
        return fragment;
    }

    /**
     * Passes mCardTag as is, and that tag is null if it was never assigned or restored.
     */
    public void attachSelf() {
        if (mCardsWrapper == null) {
            throw new IllegalStateException(String.format("Unable to attachSelf, cardwrapper = %s.\nDid you call attachSelf before the cardswrapper was attached?\nTag: %s", mCardsWrapper, mCardTag));
        } else {
            mCardsWrapper.attachToView(mCardTag);
        }
    }

    public void detachSelf() {
        if (mCardsWrapper == null) {
            throw new IllegalStateException("Unable to detach self. Cardwrapper is null. Tag: " + mCardTag);
        }
        mCardsWrapper.detachFromView(mCardTag);
    }

    /**
     * True only when there is an activity, a view and the fragment is added, so callers can check
     * it before touching the view.
     */
    public boolean ensureView() {
        return getActivity() != null && getView() != null && isAdded();
    }

    @Override
    public void onSegmentsLoaded() {
    }

    public abstract int getCardLayout();

    public LoaderResult.PostLoaderProcessor getSegmentPeoplePostProcessor() {
        return new PersonPostProcessor();
    }

    @Override
    public LoaderResult.PostLoaderProcessor getSegmentPostProcessor(String segmentName) {
        // Only "people" gets a processor; any other name, such as "userId", returns null.
        if ("people".equals(segmentName)) {
            return getSegmentPeoplePostProcessor();
        }
        return null;
    }

    /**
     * Passed to the loader as its components flag; subclasses override it to change what the
     * loader is asked to load.
     */
    public boolean loadModuleUriComponents() {
        return false;
    }

    @Override
    public Uri getUri() {
        // With no arguments this returns Uri.EMPTY; with arguments that lack the key,
        // getParcelable yields null instead.
        return getArguments() != null ? getArguments().getParcelable(BaseFragment.KEY_FRAGMENT_URI_ARG) : Uri.EMPTY;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The loader is null here after onDestroyView, and otherwise the one from onCreate is
        // reused; start runs on every activity creation.
        if (mUriLoader == null) {
            mUriLoader = createUriLoader();
        }
        mUriLoader.start();
    }

    @CallSuper
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registration here pairs with unregistering in onDetach, so the bus sees this fragment
        // for its whole attached lifetime.
        EventProvider.BUS.register(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Use the parent fragment as callback when it implements ModuleCallback
        final Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof ModuleCallback) {
            mCallback = (ModuleCallback) parentFragment;
        }

        // The tag is read only on recreation; otherwise the field keeps whatever value it already
        // holds.
        if (savedInstanceState != null) {
            mCardTag = savedInstanceState.getString(KEY_CARD_TAG);
        }

        mUriLoader = createUriLoader();
    }

    /**
     * Asks for the "people" and "userId" segments with this fragment as callback. getUri is read
     * at call time, so the arguments from setupInstance must exist before onCreate.
     */
    private ModuleUri.UriLoader createUriLoader() {
        return new ModuleUri.UriLoader(this,
                getUri(),
                this,
                loadModuleUriComponents(),
                "people",
                "userId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        final int cardLayout = getCardLayout();
        // A layout of 0 gives no view: null is returned and ButterKnife binding is skipped.
        if (cardLayout != 0) {
            view = CareDroidTheme.from(getActivity()).inflate(cardLayout, container, false);
            mUnbinder = ButterKnife.bind(this, view);
        }
        return view;
    }

    @CallSuper
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mUnbinder != null) {
            mUnbinder.unbind();
        }

        // Sends ON_DESTROY and then drops the owner, so lifecycle callbacks until the next
        // onViewCreated skip it.
        if (mViewLifecycleOwner != null) {
            mViewLifecycleOwner.lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
            mViewLifecycleOwner = null;
        }
        // The loader is created in onCreate but destroyed here, so with retained instances a
        // fragment whose view is recreated gets a fresh loader in onActivityCreated.
        if (mUriLoader != null) {
            mUriLoader.destroy();
            mUriLoader = null;
        }
    }

    @CallSuper
    @Override
    public void onDetach() {
        super.onDetach();
        EventProvider.BUS.unregister(this);
    }

    @CallSuper
    @Override
    public void onPause() {
        super.onPause();
        if (mViewLifecycleOwner != null) {
            mViewLifecycleOwner.lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
        }
    }

    @CallSuper
    @Override
    public void onResume() {
        super.onResume();
        if (mViewLifecycleOwner != null) {
            mViewLifecycleOwner.lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved here so that onCreate can restore it.
        outState.putString(KEY_CARD_TAG, mCardTag);
    }

    public void onSegmentPeopleLoaded(Person person) {
        // Do nothing
    }

    @Override
    public void onSegmentLoaded(String segment, BaseModel content) {
        if ("people".equals(segment)) {
            // The content is cast to Person, so content of any other type under "people" throws
            // ClassCastException.
            onSegmentPeopleLoaded((Person) content);
        } else if ("userId".equals(segment)) {
            Person user = (Person) content;
        }
    }

    @CallSuper
    @Override
    public void onStart() {
        super.onStart();
        if (mViewLifecycleOwner != null) {
            mViewLifecycleOwner.lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START);
        }
    }

    @CallSuper
    @Override
    public void onStop() {
        super.onStop();
        if (mViewLifecycleOwner != null) {
            mViewLifecycleOwner.lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        }
    }

    @CallSuper
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new owner for each view; ON_CREATE is sent here, and onStart and onResume, which run
        // later, advance it.
        mViewLifecycleOwner = new ViewLifecycleOwner();
        mViewLifecycleOwner.lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
    }
}
