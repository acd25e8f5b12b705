// Stand-in for androidx.databinding:databinding-runtime's ViewDataBinding (the runtime is not
// served): the type a mapper returns; no layout of this app is bound through it.
package androidx.databinding;

import androidx.viewbinding.ViewBinding;

public abstract class ViewDataBinding implements ViewBinding {
}
