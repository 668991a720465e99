// Stand-in for androidx.databinding.DataBindingComponent (data-binding runtime, Google Maven only):
// the interface the generator fills with binding-adapter getters; this app's layouts use none.
package androidx.databinding;

public interface DataBindingComponent {
}
