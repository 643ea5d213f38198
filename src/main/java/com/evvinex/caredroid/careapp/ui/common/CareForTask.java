/*
 * Runs the care set-up for a person on a background thread and reports the outcome to a callback.
 * run loads the session's person, gets from Beloveds.care the local id of the person to care for,
 * and makes the self-care or someone-else API call chosen by the parameter type. It then fetches
 * insurance providers and medication scans. onPostExecute refreshes the current person view model
 * and calls onCareTaskDone with the resulting person, or onCareTaskFailed when the result is null.
 */
package com.evvinex.caredroid.careapp.ui.common;

import android.app.Activity;
import android.support.v4.media.MediaDescriptionCompatApi21;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.utils.OrmLiteUtils;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.service.api.BelovedsApi;
import com.evvinex.caredroid.careapp.service.api.InsuranceProvidersApi;
import com.evvinex.caredroid.careapp.service.api.MedicationScanApi;
import com.evvinex.caredroid.careapp.service.api.SessionApi;
import com.evvinex.caredroid.careapp.ui.common.viewmodel.CurrentPersonViewModel;
import com.evvinex.caredroid.careapp.ui.utils.Beloveds;
import com.evvinex.caredroid.careapp.utils.task.AuthenticatedAsyncTask;
import com.evvinex.caredroid.networksupport.NetworkController;
import com.evvinex.caredroid.utils.task.EnhancedAsyncTask;

import java.lang.ref.WeakReference;

public final class CareForTask extends AuthenticatedAsyncTask
{
	/**
	 * Held weakly so a pending task does not keep the callback alive; a collected callback means
	 * no result is delivered.
	 */
	public WeakReference<Callback>	mCallbackRef;
	/**
	 * Local id returned by Beloveds.care; zero means the session person is returned as is, or no
	 * person was produced.
	 */
	public long						mPersonLocalId;

	@Override
	public void onPostExecute(Object result)
	{
		Person person = (Person) result;
		Callback callback = mCallbackRef.get();
		if ( callback != null )
		{
			if ( person != null )
			{
				// The view model reload is skipped for a zero local id, but the callback still
				// receives the person.
				final CurrentPersonViewModel viewModel = MediaDescriptionCompatApi21.Builder.obtainCurrentPersonViewModel();
				long id = person.getLocalId();
				if ( id != 0L )
				{
					viewModel.loadFullPersonAndDispatchChanges(id, 500L, null);
				}
				callback.onCareTaskDone(person);
			}
			else
			{
				callback.onCareTaskFailed();
			}
		}
	}

	@Override
	public Object run(Object[] objects)
	{
		// Copies the varargs into a typed array; an element that is not CareParameters throws
		// here, outside the try block.
		final Beloveds.CareParameters[] params = java.util.Arrays.copyOf(objects, objects.length, Beloveds.CareParameters[].class);
		final Content content = Content.get();

		final Beloveds.CareParameters parameters = params[0];
		Person person = null;
		// Without an activity or a network connection nothing is attempted and null is returned,
		// which the callback sees as a failure.
		if ( getActivity() != null && NetworkController.getInstance().isOnline() )
		{
			try
			{
				person = OrmLiteUtils.queryPersonById(SessionController.getInstance().getPersonId());
				person = SessionApi.joinPersonInfos(content, person);
				final Contact contact = person.getContact();
				if(contact != null)
					contact.setIsAlreadySetup(true);

				// Example: type 0 with a session person who is already beloved returns that person
				// unchanged with mPersonLocalId 0. Every other case goes through Beloveds.care and
				// clears person, so a zero id from care returns null.
				if ( person.isBeloved() && parameters.mType == 0 )
				{
					mPersonLocalId = 0;
				}
				else
				{
					mPersonLocalId = Beloveds.care(getActivity(), content, person, params[0]);
					person = null;
				}

				if ( mPersonLocalId == 0 )
				{
					return person;
				}

				person = OrmLiteUtils.queryPersonById(mPersonLocalId);
				person = SessionApi.joinPersonInfos(content, person);

				// Types other than 0 and 2 make no API call here.
				switch (parameters.mType)
				{
					case 0:
						BelovedsApi.selfcare(SessionController.getInstance().getSession(), person, true);
						break;

					case 2:
						BelovedsApi.postSomeone(SessionController.getInstance().getSession(), person);
						break;
				}

				// Reloads the person from storage before filling dossier settings and fetching
				// insurance providers and medication scans for it.
				person = OrmLiteUtils.queryPersonById(mPersonLocalId);
				SessionApi.fillContactDossierSettings(content, person);

				final InsuranceProvidersApi apiProviders = new InsuranceProvidersApi();
				apiProviders.get(getActivity(), SessionController.getInstance().getSession(), new SyncParameters(), person);

				final MedicationScanApi apiScan = new MedicationScanApi();
				apiScan.get(getActivity(), SessionController.getInstance().getSession(), new SyncParameters(), person);
			}
			catch (Exception e)
			{
				// The partial result survives an exception only for type 0 with a beloved person;
				// otherwise null is returned so the callback reports failure.
				if ( parameters.mType != 0 || person != null && !person.isBeloved() )
				{
					person = null;
				}

				CareDroidBugReport.report("Care task failed", e);
			}
		}

		return person;
	}

	public CareForTask(Activity activity, EnhancedAsyncTask.Tracker tracker, Callback callback)
	{
		super(activity, tracker);
		mCallbackRef = new WeakReference<Callback>(callback);
	}

	/**
	 * Both methods are called from onPostExecute, one of them per completed task while the
	 * callback is still reachable.
	 */
	public interface Callback
	{
		public void onCareTaskDone(Person person);

		public void onCareTaskFailed();
	}

}
