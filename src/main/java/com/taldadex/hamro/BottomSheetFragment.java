package com.taldadex.hamro;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * The bottom sheet the event details screens show with show(fragmentManager, tag).
 */
public class BottomSheetFragment extends BottomSheetDialogFragment {
}
