/*
 * Collects a helper's e-mail address, optionally pre-filled from the module URI, and stores it as
 * an Invitation for the person named in that URI. The continue button validates the field and
 * starts an asynchronous store tagged with LOADER_INVITATION_ID. The Otto subscriber picks up the
 * matching StoreContentEvent and then either tracks, notifies, syncs and closes with a send
 * action, or closes with a failed action. The flow matches the invitation fragment except for the
 * prefill, the validation call, the helper type and the literal passed to Invitation.create.
 */
package com.evvinex.caredroid.careapp.ui.modules.share.someone;

import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.CareAppException;
import com.evvinex.caredroid.careapp.events.content.StoreContentEvent;
import com.evvinex.caredroid.careapp.model.Invitation;
import com.evvinex.caredroid.careapp.model.InvitationHelper;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.careapp.ui.view.ClearEditText;
import com.squareup.otto.Subscribe;
import com.walmart.caredroid.R;

/**
 * Module that collects E-mail for sharing care zone via sending an invitation.
 */
public class ShareWithSomeoneEditFragment extends BaseFragment implements View.OnClickListener
{
    public static final String TAG = ShareWithSomeoneEditFragment.class.getSimpleName();

    /**
     * Tags this fragment's store request so onStoreEvent can tell its own result apart from other
     * loaders' events.
     */
    public static final int LOADER_INVITATION_ID = Authorities.createLoaderId(TAG, "saveHelperInvitationLoaderId");
    /**
     * Name of the URI parameter that onCreateView reads to pre-fill the address field.
     */
    public static final String KEY_EMAIL = Authorities.createKeyConst(TAG, "email");

    /**
     * Defaults to the fallback so mCallback is never null, even when onCreate finds no parent.
     */
    public ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;

    public ClearEditText mHelperEmailEdit;

    /**
     * Puts the module URI into the arguments under KEY_FRAGMENT_URI_ARG and retains the instance
     * across activity re-creation.
     */
    public static ShareWithSomeoneEditFragment newInstance(final Uri uri)
    {
        final ShareWithSomeoneEditFragment shareWithSomeoneEditFragment = new ShareWithSomeoneEditFragment();
        final Bundle arguments = new Bundle();
        arguments.putParcelable(KEY_FRAGMENT_URI_ARG, uri);
        shareWithSomeoneEditFragment.setArguments(arguments);
        shareWithSomeoneEditFragment.setRetainInstance(true);
        return shareWithSomeoneEditFragment;
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.fragment_module_helpers_someone_add;
    }

    @Override
    public void onClick(final View view)
    {
        switch (view.getId())
        {
        case R.id.module_helper_someone_continue_bton:
            final String email = mHelperEmailEdit.getTrimmedText();
            // A blank field shows an alert toast and stores nothing.
            if (TextUtils.isEmpty(email))
            {
                CareDroidToast.showText(getBaseActivity(), getString(R.string.module_helpers_no_email_error),
                        CareDroidToast.Style.ALERT, 0);
            }
            else
            {
                // When isValid returns false, this method shows nothing and stores nothing.
                if (mHelperEmailEdit.isValid())
                {
                    // Init Invitation
                    final InvitationHelper helper = InvitationHelper.create(email);
                    // Passes 0 as the third argument, where the invitation fragment passes 2.
                    final Invitation invitation = Invitation.create(ModuleUri.getPersonId(getUri()), helper.serialize(), 0);
                    invitation.setIsNew(true);
                    // While a save for this loader id is in progress, further taps are ignored, so
                    // no duplicate invitation is queued.
                    if (!mContent.edit().isSaving(LOADER_INVITATION_ID))
                    {
                        mContent.edit().store(LOADER_INVITATION_ID, Invitation.class, invitation);
                    }
                }
            }
            break;
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Throws ClassCastException if the parent does not implement ModuleCallback; a null parent
        // leaves the fallback in place.
        final ModuleCallback callback = (ModuleCallback) mParentFragment;
        mCallback = callback != null ? callback : ModuleCallback.Fallback.INSTANCE;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        mHelperEmailEdit = (ClearEditText) view.findViewById(R.id.module_helper_someone_email_edit);
        view.findViewById(R.id.module_helper_someone_continue_bton).setOnClickListener(this);
        final String email = ModuleUri.getParameter(getUri(), KEY_EMAIL);
        // A non-empty email parameter pre-fills the field and puts the cursor after its last
        // character, so typing continues from there; an absent or empty value leaves the field as
        // inflated.
        if (!TextUtils.isEmpty(email))
        {
            mHelperEmailEdit.setText(email);
            final Editable editable = mHelperEmailEdit.getEditableText();
            Selection.setSelection(editable, mHelperEmailEdit.length());
        }
        return view;
    }

    @Subscribe
    public void onStoreEvent(final StoreContentEvent event)
    {
        final String message = "onStoreEvent(): event=" + event;
        // Events from other loaders also arrive here and are ignored.
        if (event.mLoaderId == LOADER_INVITATION_ID)
        {
            final long personId = ModuleUri.getPersonId(getUri());
            // A success result with content id 0 still counts as a failure and closes the module
            // with the failed action.
            if (CareAppException.isSuccess(event.mResult) && event.mContentId != 0)
            {
                /* Let's track this... */
                Analytics.getInstance().trackEvent("Invitation sent", null);

                /* Display notice. */
                CareDroidToast.showText(getActivity(), getString(R.string.module_helpers_invitation_sent), CareDroidToast.Style.INFO,
                        0);

                /* Trigger sync. */
                UiUtils.sync(getContext(), personId, new Integer[] { 7 });

                /* Finally, close module with SEND result code. */
                final Uri closeModuleUri = ModuleUri.performActionEditCloseSend().forPerson(personId).on("share_with_someone").build();
                mCallback.onModuleActionAsked(closeModuleUri);
            }
            else
            {
                final Uri closeModuleUri = ModuleUri.performActionEditCloseFailed().forPerson(personId).on("share_with_someone").build();
                // The failure path closes the module without a toast, analytics or sync.
                mCallback.onModuleActionAsked(closeModuleUri);
            }
        }
    }
}
