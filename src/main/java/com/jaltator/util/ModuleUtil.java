/*
 * Builds the Module descriptors for the live and VOD columns. Each descriptor pairs a key, the
 * value 1, a drawable icon and a fragment class, and gets a fixed id.
 */
package com.jaltator.util;

import com.playerTVPRO.R;
import com.jaltator.gui.fragments.LiveColumnFragment;
import com.jaltator.gui.fragments.VodColumnFragment;
import com.jaltator.vos.Module;

import java.util.HashMap;
import java.util.Map;

public class ModuleUtil {

	private static Map<String, Module> MODULE_MAP = new HashMap<>();

	/**
	 * Every call constructs a new Module, so callers never share or mutate the same instance; the
	 * live column always gets id 48.
	 */
	public static Module getLiveColumnFragment() {
		Module liveModule = new Module("live", 1, R.drawable.ic_live);
		liveModule.setFragment(LiveColumnFragment.class);
		liveModule.setId(48);
		return liveModule;
	}

	/**
	 * Mirrors the live factory but links the VOD fragment and id 49, keeping the two column ids
	 * distinct.
	 */
	public static Module getVodColumnFragment() {
		Module movieModule = new Module("vod", 1, R.drawable.ic_vod);
		movieModule.setFragment(VodColumnFragment.class);
		movieModule.setId(49);
		return movieModule;
	}
}
