/*
 * Adds overloads of the create, prepare and destroy callbacks that take the support ActionMode,
 * alongside the platform multi-choice listener callbacks it inherits.
 */
package com.calvofen.support.widget;

import android.view.Menu;
import android.widget.AbsListView;

import color.support.v7.view.ActionMode;

public  interface ActionModeCallback extends AbsListView.MultiChoiceModeListener{
	boolean onCreateActionMode(ActionMode mode, Menu menu);
	boolean onPrepareActionMode(ActionMode mode, Menu menu);
	void onDestroyActionMode(ActionMode mode);
}
