// Stand-in for androidx.databinding:databinding-runtime's DataBindingComponent (the runtime is not
// served): the type a mapper is handed.
package androidx.databinding;

public interface DataBindingComponent {
}
