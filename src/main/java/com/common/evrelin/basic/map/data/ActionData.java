package com.common.evrelin.basic.map.data;

import android.view.View;

/**
 * A host-supplied action for the function menu or the detail callout: label, id (also the row's
 * view id), icon resource (0 = no icon) and click listener.
 */
public class ActionData {
    private String actionName;
    private int actionId;
    private int resId;
    private View.OnClickListener actionClickListener;

    public ActionData(String actionName, int actionId, int resId, View.OnClickListener actionClickListener) {
        this.actionName = actionName;
        this.actionId = actionId;
        this.resId = resId;
        this.actionClickListener = actionClickListener;
    }

    public String getActionName() {
        return actionName;
    }

    public int getActionId() {
        return actionId;
    }

    public int getResId() {
        return resId;
    }

    public View.OnClickListener getActionClickListener() {
        return actionClickListener;
    }
}
