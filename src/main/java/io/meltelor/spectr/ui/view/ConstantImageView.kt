/*
 * Declares a plain View subclass that forwards the three-argument constructor and adds no behavior
 * of its own.
 */
package io.meltelor.spectr.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View

class ConstantImageView : View {

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
    }

}
