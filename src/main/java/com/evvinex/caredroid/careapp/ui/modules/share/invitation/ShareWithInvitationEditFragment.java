/*
 * Collects an e-mail address, turns it into an Invitation for the person in this fragment's URI,
 * and closes the module once the store finishes. A click on the continue button validates the
 * field and starts an asynchronous store tagged with LOADER_INVITATION_ID. The outcome comes back
 * as a StoreContentEvent to the Otto subscriber, which matches it by that loader id. On success it
 * tracks analytics, shows a notice, requests a sync and asks the callback to close with a send
 * action; any other outcome asks it to close with a failed action.
 */
package com.evvinex.caredroid.careapp.ui.modules.share.invitation;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.CareAppException;
import com.evvinex.caredroid.careapp.events.content.StoreContentEvent;
import com.evvinex.caredroid.careapp.model.Invitation;
import com.evvinex.caredroid.careapp.model.InvitationToEvviNex;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldEmail;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.squareup.otto.Subscribe;
import com.walmart.caredroid.R;

import java.util.List;

/**
 * Module that collects E-mail for sharing care zone via sending an invitation to care zone.
 */
public class ShareWithInvitationEditFragment extends BaseFragment implements View.OnClickListener
{
    public static final String TAG = ShareWithInvitationEditFragment.class.getSimpleName();

    /**
     * Tags the store request and filters incoming StoreContentEvents so this fragment reacts only
     * to its own save; its key differs from the one the someone-share fragment uses.
     */
    public static final int LOADER_INVITATION_ID = Authorities.createLoaderId(TAG, "saveBelovedInvitationLoaderId");

    /**
     * Starts as the fallback instance so mCallback is never null, even when onCreate finds no
     * parent fragment.
     */
    public ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;

    /**
     * Assigned in onCreateView; onClick dereferences it, so it relies on the view having been
     * created first.
     */
    public ComponentFormFieldEmail mBelovedEmailEdit;

    /**
     * Stores the module URI in the arguments under KEY_FRAGMENT_URI_ARG. Retaining the instance
     * keeps this object, with its callback and field references, across activity re-creation.
     */
    public static ShareWithInvitationEditFragment newInstance(final Uri uri)
    {
        final ShareWithInvitationEditFragment shareWithInvitationEditFragment = new ShareWithInvitationEditFragment();
        final Bundle arguments = new Bundle();
        arguments.putParcelable(KEY_FRAGMENT_URI_ARG, uri);
        shareWithInvitationEditFragment.setArguments(arguments);
        shareWithInvitationEditFragment.setRetainInstance(true);
        return shareWithInvitationEditFragment;
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.fragment_module_helpers_invitation;
    }

    @Override
    public void onClick(final View view)
    {
        switch (view.getId())
        {
        case R.id.module_helper_invitation_continue_bton:
            // A blank field shows an alert toast and stops; a non-empty address is stored only if
            // ensureValidEmail returns true.
            final String email = mBelovedEmailEdit.getTrimmedText();
            if (TextUtils.isEmpty(email))
            {
                CareDroidToast.showText(getBaseActivity(), getString(R.string.module_helpers_no_email_error),
                        CareDroidToast.Style.ALERT, 0);
            }
            else
            {
                if (mBelovedEmailEdit.ensureValidEmail())
                {
                    // Init invitation to care zone.
                    final InvitationToEvviNex helper = InvitationToEvviNex.create(email);
                    // Targets the person id read from this fragment's URI and carries the
                    // serialized helper; the literal 2 is passed as it stands, where the
                    // someone-share fragment passes 0.
                    final Invitation invitation = Invitation.create(ModuleUri.getPersonId(getUri()), helper.serialize(), 2);
                    invitation.setIsNew(true);
                    // Skips the store while one is already running for this loader id, so repeated
                    // taps do not queue duplicate invitations.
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
        // A parent that does not implement ModuleCallback makes this cast throw
        // ClassCastException; a null parent falls back to the shared fallback callback.
        final ModuleCallback callback = (ModuleCallback) mParentFragment;
        mCallback = callback != null ? callback : ModuleCallback.Fallback.INSTANCE;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        view.findViewById(R.id.module_helper_invitation_continue_bton).setOnClickListener(this);
        mBelovedEmailEdit = (ComponentFormFieldEmail) view.findViewById(R.id.module_helper_invitation_email_edit);

        /* Setting title. */
        final List<String> actionParameters = ModuleUri.getActionParameters(getUri());
        // Uses the first action parameter, URL-decoded, as the name in the title; for example, the
        // parameter "Sam%20Rowe" gives "Sam Rowe". With no parameters, an empty name is formatted
        // in.
        final String personName = actionParameters != null && actionParameters.size() > 0 ? Uri.decode(actionParameters.get(0)) : "";
        ViewUtils.setText(view, R.id.module_helper_invitation_title, getString(R.string.module_helpers_invite_person_bton, personName));
        return view;
    }

    @Subscribe
    public void onStoreEvent(final StoreContentEvent event)
    {
        final String message = "onStoreEvent(): event=" + event;
        // Store events from every loader reach this method, so only the one tagged with this
        // fragment's loader id is handled.
        if (event.mLoaderId == LOADER_INVITATION_ID)
        {
            final long personId = ModuleUri.getPersonId(getUri());
            // Needs both a success result and a non-zero content id; a success result with content
            // id 0 takes the failure branch and closes with the failed action.
            if (CareAppException.isSuccess(event.mResult) && event.mContentId != 0)
            {
                /* Let's track this... */
                Analytics.getInstance().trackEvent("Invitation sent", null);

                /* Display notice. */
                CareDroidToast.showText(getActivity(), getString(R.string.module_helpers_invitation_sent), CareDroidToast.Style.INFO,
                        0);

                /* Trigger sync. */
                UiUtils.sync(getContext(), personId, new Integer[] { 7 });

                /* Finally, close module. */
                final Uri closeModuleUri = ModuleUri.performActionEditCloseSend().forPerson(personId).on("share_with_beloved").build();
                // Closing is left to the parent callback, or to the fallback when there is no
                // parent.
                mCallback.onModuleActionAsked(closeModuleUri);
            }
            else
            {
                final Uri closeModuleUri = ModuleUri.performActionEditCloseFailed().forPerson(personId).on("share_with_beloved").build();
                mCallback.onModuleActionAsked(closeModuleUri);
            }
        }
    }
}
