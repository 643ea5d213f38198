/*
 * Resolves the onboarding make-offer URI into an edit action for the same person. The static block
 * builds the URI that the onboarding Config registers. resolveCiUri reads the person id from the
 * incoming URI and builds a module URI with orientation 1 that targets onboarding_flow. The
 * pre-resolve step returns false and the post-resolve step does nothing.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.onboarding;

import android.content.Context;
import android.net.Uri;

import com.evvinex.caredroid.careapp.ui.activity.BaseActivity;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.ModuleResolver;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.flow.FlowResolver;

public class OnboardingFlowResolver extends ModuleResolver {
    public static final Uri CIURI;

    static {
        // Built once at class load from two path segments, make_offer and then onboarding_1.
        ModuleCiUri builder = new ModuleCiUri();

        builder.segment("make_offer");
        builder.segment("onboarding_1");
        CIURI = builder.build();
    }

    public OnboardingFlowResolver(final Context context, final ModuleConfig moduleConfig) {
        super(context, moduleConfig);
    }

    /**
     * Builds the URI through FlowResolver's make-offer helper, using the same onboarding_1 segment
     * that CIURI uses.
     */
    public static Uri generateOnboardingCiUri() {
        return FlowResolver.generateMakeOfferCiUri("onboarding_1");
    }

    @Override
    public boolean preResolveCiUri(final BaseActivity activity, final Uri ciUri) {
        return false;
    }

    @Override
    public void postResolveCiUri(final BaseActivity activity, final Uri localInterceptedUri, final Uri launchedUri, final Result result) {
        // Do nothing.
    }

    @Override
    public Uri resolveCiUri(final Uri ciUri) {
        // The person id is carried over so that the resolved URI targets the same person as the
        // incoming one.
        long personId = ModuleUri.getPersonId(ciUri);

        ModuleUri builder = ModuleUri.performActionEdit();
        builder.withOrientation(1);

        return builder.forPerson(personId).on("onboarding_flow").build();
    }
}
