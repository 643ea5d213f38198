/*
 * Runs after a loader query to build adherence results for one person. The constructor creates an
 * adherence loader from the person id in the URI and a period start. postQueryProcessor runs that
 * loader, hands it to a new resolver and returns the resolver as the processed result. It does not
 * read the loader result it is given.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.adherence;

import android.net.Uri;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.model.Settings;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.common.AdherenceLoader;
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.common.AdherenceResolver;
import com.evvinex.caredroid.utils.DateUtils;

import java.util.TimeZone;

import org.joda.time.DateTime;

/**
 * Post processor that runs the adherence loader and resolves its results
 */
public class AdherenceLoaderPostProcessor<T> implements LoaderResult.PostLoaderProcessor<T> {

    public Uri                 mUri;
    public AdherenceLoader     mAdherenceLoader;

    public AdherenceLoaderPostProcessor(Uri uri, DateTime periodStart) {
        mUri = uri;
        mAdherenceLoader = new AdherenceLoader(Content.get(), ModuleUri.getPersonId(uri), periodStart);
    }

    @Override
    public Object postQueryProcessor(LoaderResult<T> loaderResult) {
        AdherenceResolver adherenceResolver = null;
        try {
            // When the loader field is null, a new loader is built whose period start comes from
            // the time zone stored in that person's settings row.
            if (mAdherenceLoader == null) {
                Settings settings = Content.get().getBaseDao(Settings.class).queryBuilder().where().eq("person_local_id", ModuleUri.getPersonId(mUri)).queryForFirst();
                DateTime periodStart = DateUtils.getDateTimeFromTimestamp(null, TimeZone.getTimeZone(settings.getTimeZone()));
                mAdherenceLoader = new AdherenceLoader(Content.get(), ModuleUri.getPersonId(mUri), periodStart);
            }
            mAdherenceLoader.run();
            adherenceResolver = new AdherenceResolver();
            adherenceResolver.resolve(mAdherenceLoader);
        } catch (Exception e) {
            // ignore
        }

        // The result is null if anything threw before the resolver was created. If resolve itself
        // throws, the partly filled resolver is still returned.
        return adherenceResolver;
    }

}
