// Stand-in for the androidx data binding runtime's DataBindingComponent: the layouts here use static adapters only.
package androidx.databinding;

public interface DataBindingComponent {
}
