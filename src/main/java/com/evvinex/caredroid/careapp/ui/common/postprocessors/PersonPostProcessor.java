/*
 * Takes the first Person from a loader result and fills in that person's related records. Which
 * records are filled depends on the dependency codes given at construction; when none were given,
 * all four default codes are used.
 */
package com.evvinex.caredroid.careapp.ui.common.postprocessors;

import com.bugsnag.android.Bugsnag;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.model.Person;

import java.util.Arrays;
import java.util.List;

public class PersonPostProcessor extends BasePersonPostProcessor<List<Person>> {
    /* Constructors ================================================================================================= */

    /**
     * Empty constructor
     */
    public PersonPostProcessor() {
        super();
    }

    /**
     * Constructor with list of dependencies
     *
     * @param dependencies List of Person dependencies to be populated (ex. 2 for the caregiver settings)
     */
    public PersonPostProcessor(Integer... dependencies) {
        // The codes are appended to the empty list that the base constructor created. Passing no
        // codes leaves that list empty, which selects the defaults.
        mPersonDependencies.addAll(Arrays.asList(dependencies));
    }

    /* Implementation of PostLoaderProcessor ======================================================================== */

    @Override
    public Person postQueryProcessor(LoaderResult<List<Person>> loaderResult) {
        final Person person = (Person) loaderResult.getFirstRaw();
        // A missing person only leaves a breadcrumb. The populate call then returns at once, and
        // null is returned.
        if (person == null) {
            Bugsnag.leaveBreadcrumb("Person could not be queried. Was the person deleted?");
        }

        final List<Integer> dependencies = mPersonDependencies.isEmpty() ? sDefaultPersonDependencies : mPersonDependencies;
        BasePersonPostProcessor.populatePersonDependencies(person, dependencies);

        return person;
    }
}
