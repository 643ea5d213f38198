/*
 * Composes a new support conversation together with its first message. The conversation is the
 * draft the base post editor loads, while onDraftLoaded builds the message as a separate object.
 * The subject and body fields feed both through prepareDraftFromFields, are checked by
 * isDraftValid, stamped by prepareDraftForCommit and written by saveDraftToDatabase. Saving runs
 * on the content editor under the draft saver id, and its end comes back as a
 * ContentOperationEvent that closes the progress dialog.
 */
package com.evvinex.caredroid.careapp.ui.modules.inbox;

import lombok.SneakyThrows;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.transition.ViewGroupUtilsApi14;

import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.events.content.ContentOperationEvent;
import com.evvinex.caredroid.careapp.model.InboxConversation;
import com.evvinex.caredroid.careapp.model.InboxMessage;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.BasePostEditFragment;
import com.evvinex.caredroid.utils.RunnableExt;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.squareup.otto.Subscribe;
import com.walmart.caredroid.R;

import app.helpers.AppHelper;

public class InboxConversationEditFragment extends BasePostEditFragment {

    public static final String TAG = InboxConversationEditFragment.class.getCanonicalName();

    public String mSubject;

    public InboxMessage mPostMessageDraft;

    public static InboxConversationEditFragment newInstance(Uri uri) {
        final InboxConversationEditFragment fragment = new InboxConversationEditFragment();
        setupInstance(fragment, uri, true);

        return fragment;
    }

    @Override
    public BaseCachedModel getEmptyDraft() {
        // Created already read, with the support category that the message draft also uses as its
        // kind.
        final InboxConversation conversation = InboxConversation.create(mPersonSelected.getLocalId());
        conversation.setPersonId(mPersonSelected.getId());
        conversation.setPersonLocalId(mPersonSelected.getLocalId());
        conversation.mRead = true;
        conversation.mCategory = "support";
        return conversation;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Optional subject passed as a URI argument; when present it is prefilled in onCreateView.
        mSubject = ModuleUri.getStringArgument(getUri(), "subject");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View root = super.onCreateView(inflater, container, savedInstanceState);

        if (!TextUtils.isEmpty(mSubject)) {
            mPostSubjectTxtView.setText(mSubject);
            // The subject is already filled, so focus goes to the body.
            mPostBodyTxtView.requestFocus();
            // The keyboard opens after a 500 ms delay, and only if the view still exists by then,
            // since the fragment may have been torn down meanwhile.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (ensureView()) {
                        ViewGroupUtilsApi14.changeKeyboardVisibilityFromWindow(getContext(), mPostBodyTxtView, true);
                    }
                }
            }, 500);
        }

        return root;
    }

    @Override
    @SneakyThrows
    public void setupDraftLoader(QueryBuilder builder) {
        // Restricts the draft query to rows flagged is_draft that belong to the selected person.
        final Where<Object, ?> where = builder.where();
        AppHelper.andEqualsBoolean(true, where, "is_draft");
        where.eq("person_local_id", mPersonSelected.getLocalId());
    }

    @Override
    public void onDraftLoaded() {
        // The message is always created new; its local id comes from the selected person, but the
        // sender name, avatar and person ids are taken from mPersonYou.
        mPostMessageDraft = InboxMessage.create(mPersonSelected.getLocalId());
        mPostMessageDraft.setIsNew(true);
        mPostMessageDraft.setIsDraft(true);
        mPostMessageDraft.mRead = true;
        mPostMessageDraft.mKind = "support";
        mPostMessageDraft.mFromName = mPersonYou.getContact().getBestName();
        mPostMessageDraft.mFromAvatarUrl = mPersonYou.getContact().getAvatarMedium();
        mPostMessageDraft.setPersonId(mPersonYou.getId());
        mPostMessageDraft.setPersonLocalId(mPersonYou.getLocalId());
    }

    @Override
    public boolean isDraftValid() {
        // Both subject and body must pass the field check, and the body is checked only when the
        // subject passed; mPostMessageDraft must already be set by onDraftLoaded.
        boolean isValid = ViewGroupUtilsApi14.isFieldIsValid(((InboxConversation)mDraft).mSubject);
        isValid = isValid && ViewGroupUtilsApi14.isFieldIsValid(mPostMessageDraft.getBody());

        if (!isValid) {
            final Context activity = getActivity();
            CareDroidToast.showText(activity,
                    activity.getString(R.string.inbox_conversations_edit_check_no_text),
                    CareDroidToast.Style.INFO, Gravity.CENTER);
        }

        return isValid;
    }

    @Override
    public void prepareDraftFromFields() {
        ((InboxConversation)mDraft).mSubject = mPostSubjectTxtView.getTrimmedText();
        mPostMessageDraft.setBody(mPostBodyTxtView.getTrimmedText());
    }

    @Override
    public void prepareDraftForCommit() {
        // One UTC time string is shared by every timestamp, so the message's sorting, created and
        // updated times and the conversation's updated time are all equal.
        final String now = ViewGroupUtilsApi14.getTimeNowUTCStr();

        final InboxConversation conversation = (InboxConversation)mDraft;
        mPostMessageDraft.mSortingTimestamp = now;
        mPostMessageDraft.mUpdatedAt = now;
        mPostMessageDraft.mCreatedAt = now;
        conversation.mUpdatedAt = now;
        // A conversation that already has a creation time keeps it; only an empty one is set to
        // now.
        if (TextUtils.isEmpty(conversation.mCreatedAt)) {
            ((InboxConversation) mDraft).mCreatedAt = now;
        }

        // The message leaves the draft state before it is written.
        mPostMessageDraft.setIsDraft(false);
    }

    @Override
    public boolean saveDraftToDatabase() {
        final long saverId = getDraftSaverId();

        // If a save under this saver id is already running, nothing new starts and false is
        // returned.
        if (!mContent.edit().isSaving(saverId)) {
            showProgressDialog(false, getString(R.string.saving));
            mContent.edit().perform(saverId, new RunnableExt() {
                @Override
                public void run() {
                    final Content content = Content.get();
                    // The conversation is written first because the message below copies its id
                    // and local id.
                    content.getSyncableDao(InboxConversation.class, false).createOrUpdate((InboxConversation) mDraft);

                    mPostMessageDraft.mConversationId = ((InboxConversation) mDraft).getId();
                    mPostMessageDraft.mConversationLocalId = ((InboxConversation) mDraft).getLocalId();

                    content.getSyncableDao(InboxMessage.class, false).createOrUpdate(mPostMessageDraft);

                    // Change notification comes last, after both rows have been written.
                    content.getSyncableDao(InboxConversation.class, true).notifyContentChanges();
                }
            }, null);
            return true;
        }
        return false;
    }

    @Subscribe
    public void onContentOperationEvent(ContentOperationEvent event) {
        // Only the event of this fragment's own save is handled, and its success flag is passed on
        // to onDraftSaved.
        if (event.mLoaderId == getDraftSaverId()) {
            hideProgressDialog();
            onDraftSaved(event.isSuccess(), null);
        }
    }

    /**
     * The step run once the conversation header has loaded: the first empty field of the post (the
     * subject, else the body) takes the focus and the keyboard opens on it, if the view still exists.
     */
    public static final class FocusFirstEmptyField implements Runnable {

        public final InboxConversationEditFragment mFragment;

        public FocusFirstEmptyField(InboxConversationEditFragment fragment) {
            mFragment = fragment;
        }

        @Override
        public void run() {
            if (mFragment.ensureView()) {
                final EditText field = TextUtils.isEmpty(mFragment.mPostSubjectTxtView.getText())
                        ? mFragment.mPostSubjectTxtView : mFragment.mPostBodyTxtView;
                field.requestFocus();
                ViewGroupUtilsApi14.changeKeyboardVisibilityFromWindow(mFragment.getContext(), field, true);
            }
        }
    }
}
