// Stand-in for the androidx data-binding runtime (not served): the component type that the
// bindings and the mapper pass around. This app binds no adapter instances, so it is empty.
package androidx.databinding;

public interface DataBindingComponent {
}
