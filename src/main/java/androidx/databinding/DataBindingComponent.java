package androidx.databinding;

/**
 * The app's data binding component: the interface data binding generates for every app, with one
 * getter per instance binding adapter class. The app's binding adapters
 * ({@code MedicationEditFragmentConstraintBinder}) are static methods, so it declares none.
 */
public interface DataBindingComponent {
}
