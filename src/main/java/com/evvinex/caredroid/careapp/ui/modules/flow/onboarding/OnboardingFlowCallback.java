/*
 * Operations an onboarding flow page can ask of its host: leaving the flow, choosing who the care
 * is for, creating a beloved by name, reading the person and first name, setting a pharmacy
 * campaign value, and sending onboarding analytics events. FALLBACK implements all of these as
 * no-ops.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.onboarding;

import com.evvinex.caredroid.careapp.model.Person;

import java.util.Map;

public interface OnboardingFlowCallback {
    /**
     * Every getter returns null or false and every action is ignored, so code holding this
     * fallback must cope with a null person and a null first name.
     */
    OnboardingFlowCallback FALLBACK = new OnboardingFlowCallback() {
        @Override
        public void exitFlow() {

        }

        @Override
        public void selectCareForType(final int personType) {

        }

        @Override
        public Person getPerson() {
            return null;
        }

        @Override
        public void createBeloved(final String name) {

        }

        @Override
        public String getFirstName() {
            return null;
        }

        @Override
        public boolean isSomeoneElse() {
            return false;
        }

        @Override
        public void setPharmacyUtmCampaign(final String utmCampaign) {

        }

        @Override
        public void trackOnboardingScreenInteraction(final String screenName, final String interaction) {

        }

        @Override
        public void trackOnboardingActionEvent(final String screenName, final String action, final Map<String, Object> attributes) {

        }

        @Override
        public void selectCareForSomeoneElse() {

        }
    };

    void exitFlow();

    void selectCareForType(int personType);

    Person getPerson();

    void createBeloved(String person);

    String getFirstName();

    boolean isSomeoneElse();

    void setPharmacyUtmCampaign(String utmCampaign);

    void trackOnboardingScreenInteraction(String screenName, String interaction);

    void trackOnboardingActionEvent(String screenName, String action, Map<String, Object> attributes);

    void selectCareForSomeoneElse();
}
