/*
 * Resolves an incoming module Uri to the medication share previews screen of the person it names.
 * resolveCiUri pulls the person id from the Uri and looks the person up; if both succeed it builds
 * a modal view action on "medications_share_previews" for that person's local id, and otherwise it
 * returns Uri.EMPTY. The pre- and post-resolve hooks do no work.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.share;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.ui.activity.BaseActivity;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.ModuleResolver;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;

public class MedicationShareResolver extends ModuleResolver
{

    // region Static

    public static final Uri MEDICATIONS_ALL_EXPORT_CIURI = new ModuleCiUri()
            .segment("people")
            .segment("*")
            .segment("medications")
            .segment("all")
            .segment("export")
            .build();

    // endregion

    // region ModuleResolver

    /**
     * Constructor.
     */
    public MedicationShareResolver(Context context, ModuleConfig config)
    {
        super(context, config);
    }

    @Override
    public boolean preResolveCiUri(BaseActivity context, Uri ciUri)
    {
        // Returns false for every Uri, whatever the activity.
        return false;
    }

    @Override
    public Uri resolveCiUri(Uri inputCiUri)
    {

        // Default case : no match so we empty the resolved ciUri
        Uri outCiUri = Uri.EMPTY;

        // The person id is read from the Uri returned by getCiUri, not from the raw input.
        Uri ciUri = getCiUri(inputCiUri);

        String personId = getPersonId(ciUri);
        // An empty or missing person id, or a person that is not found, leaves the result as
        // Uri.EMPTY.
        if (!TextUtils.isEmpty(personId))
        {
            BaseCachedModel person = getPerson(ciUri);
            if (person != null)
            {
                // We aim at the medication share previews section
                outCiUri = ModuleUri.performActionView()
                        .modal()
                        .forPerson(person.getLocalId())
                        .on("medications_share_previews")
                        .build();
            }
        }
        return outCiUri;
    }

    @Override
    public void postResolveCiUri(BaseActivity context, Uri originUri, Uri ciUri, Result resolverResult)
    {
        // Nothing
    }

    // endregion

}
