/*
 * Kotlin one-argument function that keeps the presenter given at construction and, on each invoke,
 * passes it with the incoming view event to the medications fragment's static card-event handler.
 */
package app.ui.medications.listeners;

import com.evvinex.caredroid.careapp.amalia.BaseCareDroidPresenter;
import com.evvinex.caredroid.careapp.ui.modules.medications.MedicationsFragment;
import com.talmetec.amalia.core.ViewEvent;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class MedicationEventFunction implements Function1<ViewEvent, Unit> {
    private final BaseCareDroidPresenter presenter;

    public MedicationEventFunction(BaseCareDroidPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final Unit invoke(ViewEvent viewEvent) {
        MedicationsFragment.handleCardEvent(presenter, viewEvent);
        return null;
    }
}
