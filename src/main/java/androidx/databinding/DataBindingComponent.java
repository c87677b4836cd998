package androidx.databinding;

/**
 * Holder of instance binding adapters. No binding of the app calls one, so it declares none.
 */
public interface DataBindingComponent {
}
