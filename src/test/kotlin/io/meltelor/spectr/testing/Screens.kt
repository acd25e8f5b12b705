package io.meltelor.spectr.testing

import androidx.fragment.app.Fragment

// Screens of the app's own package: lifecycle tracking leaves other packages' fragments out.

class FirstScreen : Fragment()

/**
 * Two distinct classes, so tracking tells the screens apart by class name.
 */
class SecondScreen : Fragment()
