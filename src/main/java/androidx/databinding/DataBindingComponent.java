package androidx.databinding;

/**
 * The binding component type that ViewDataBinding, DataBindingUtil and the generated bindings
 * pass around. It declares one getter per class holding instance (non-static) binding adapters;
 * this app has none, so it declares nothing and bindings use a null component.
 */
public interface DataBindingComponent {
}
