package com.icbc.coolpad;

import android.widget.CheckBox;
import android.widget.TextView;

/**
 * Views of one collection edit row, kept on the row's tag by CollectionEditAdapter.
 */
class CheckBoxItemHolder {
    CheckBox checkBox;
    TextView deleteView;
    TextView aliasView;
}
