// Stand-in for androidx.databinding.DataBindingComponent of the data-binding runtime
// (androidx.databinding:databinding-runtime), which the registry does not serve: the component type that
// generated bindings hand along.
package androidx.databinding;

public interface DataBindingComponent {
}
