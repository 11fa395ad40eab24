/*
 * Creates a ControllerMusic bound to the given context in init and hands it out;
 * getControllerMusic returns null until init runs.
 */
package com.braverex.manager;

import android.content.Context;

import com.braverex.nowplaying.ControllerMusic;

public class ViewManager {
	private Context context;
	private ControllerMusic controllerMusic;

	public void init(Context context) {
		this.context = context;
		controllerMusic = new ControllerMusic(this.context);
	}

	public ControllerMusic getControllerMusic() {
		return controllerMusic;
	}
}
