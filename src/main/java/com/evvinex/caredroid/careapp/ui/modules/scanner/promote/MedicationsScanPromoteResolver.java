package com.evvinex.caredroid.careapp.ui.modules.scanner.promote;

import android.content.Context;
import android.net.Uri;

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.service.executor.exception.CiuriResolverException;
import com.evvinex.caredroid.careapp.ui.activity.BaseActivity;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.ModuleResolver;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;

public class MedicationsScanPromoteResolver extends ModuleResolver {

    public static final Uri MEDICATIONS_ALL_START_SCANNER_CIURI;

    static {
        ModuleCiUri ciUri = new ModuleCiUri();
        ciUri.segment("people");
        ciUri.segment("*");
        ciUri.segment("medications");
        ciUri.segment("all");
        ciUri.segment("start-scanning");
        MEDICATIONS_ALL_START_SCANNER_CIURI = ciUri.build();
    }

    public MedicationsScanPromoteResolver(Context context, ModuleConfig config) {
        super(context, config);
    }

    @Override
    public Uri resolveCiUri(Uri ciUri) {
        ciUri = getCiUri(ciUri);
        BaseCachedModel person = getPerson(ciUri);
        if (person == null) {
            // sneakyThrow throws by itself; the outer throw only lets the compiler see that this
            // branch ends.
            throw sneakyThrow(new CiuriResolverException("Person missing for ciuri: " + ciUri));
        }

        // The person's local id from the lookup, not the raw link segment, goes into the result
        // URI.
        Uri homeUri = ModuleUri.performActionEdit().
                forPerson(person.getLocalId()).
                on("medications_scan_promote").
                build();

        return homeUri;
    }

    @Override
    public boolean preResolveCiUri(BaseActivity activity, Uri ciUri) {
        return false;
    }

    @Override
    public void postResolveCiUri(BaseActivity activity, Uri ciUri,
            Uri resolvedUri, Result result) {

    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because T is erased, the cast is unchecked and the exception leaves as it is, whatever
        // its type, so no throws clause is needed at the call site.
        throw (T) thrown;
    }
}
