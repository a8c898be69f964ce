/*
 * Sets up the application process: MultiDex is installed as the base context attaches, then
 * onCreate runs AppInitializer's init.
 */
package com.fenvetix.pipvideomaker;

import android.app.Application;
import android.content.Context;

import unnamed.AppInitializer;
import android.support.multidex.MultiDex;

public class mApp extends Application
{
	@Override
	protected void attachBaseContext(Context base)
	{
		super.attachBaseContext(base);
		MultiDex.install(this);
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		AppInitializer.with(this).init();
	}
}
