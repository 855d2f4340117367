/*
 * A view model with no state or behaviour of its own.
 */
package com.taldadex.hamro.ui.main;

import androidx.lifecycle.ViewModel;

public class MainViewModel extends ViewModel {
}
