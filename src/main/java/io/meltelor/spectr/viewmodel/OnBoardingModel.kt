/*
 * ViewModel with no state or behavior of its own.
 */
package io.meltelor.spectr.viewmodel

import androidx.lifecycle.ViewModel

class OnBoardingModel : ViewModel()
