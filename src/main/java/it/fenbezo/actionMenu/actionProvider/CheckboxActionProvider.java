/*
 * An action-bar provider that inflates a layout holding a checkbox and passes user check changes
 * to a registered listener. deselectCheckBox clears the box from code while a flag blocks the
 * callback, so only user-driven changes reach the listener. setCallback must be called before the
 * user can toggle the box, because onCheckedChanged calls the listener directly.
 */
package it.fenbezo.actionMenu.actionProvider;

import android.content.Context;
import android.support.v4.view.ActionProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import it.fenbezo.R;

/**
 * This ActionProvider displays a CheckBox
 */
public class CheckboxActionProvider extends ActionProvider implements CompoundButton.OnCheckedChangeListener {
    private final Context mContext;
    // Callback State
    private ActionModeCheckboxListener callback;
    /**
     * True only while deselectCheckBox runs, marking the resulting check change as coming from
     * code rather than the user.
     */
    private boolean manualUnchecked = false;
    /**
     * Null until onCreateActionView has run, which is why deselectCheckBox checks it.
     */
    private CheckBox checkBox;

    public CheckboxActionProvider(Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    public View onCreateActionView() {

        View view = LayoutInflater.from(mContext).inflate(R.layout.checkbox_context_menu_custom, null);
        checkBox = (CheckBox) view.findViewById(R.id.checkbox);

        checkBox.setOnCheckedChangeListener(this);
        return view;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isCheckedAll) {
        switch (buttonView.getId()) {
            case R.id.checkbox:
                // The listener hears about a change only when it came from the user and not from
                // deselectCheckBox.
                if (!manualUnchecked) {
                    callback.onActionCheckedItemClicked(isCheckedAll);
                }
                break;
            default:
                break;
        }
    }

    public void setCallback(ActionModeCheckboxListener callback) {
        this.callback = callback;
    }

    /**
     * manual Unchecked -> 콜백을 호출하지 않음
     */
    public void deselectCheckBox() {
        // setChecked fires onCheckedChanged before it returns, so the flag must be raised before
        // the call and lowered after it, or the listener would be told about the uncheck.
        manualUnchecked = true;
        if (checkBox != null) {
            checkBox.setChecked(false);
        }
        manualUnchecked = false;
    }

    /**
     * CheckBox와 관련 된 Listener Interface
     */
    public interface ActionModeCheckboxListener {
        void onActionCheckedItemClicked(boolean isCheckedAll);
    }


}
