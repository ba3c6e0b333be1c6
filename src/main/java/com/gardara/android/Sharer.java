/*
 * Finds which of a fixed set of apps are installed and sends an image or a video file to one of
 * them. The constructor asks PackageManager for each hard-coded package name in turn. For each one
 * found, it builds an App with its label, icon and two flags that say whether it takes images and
 * videos. Package names that are not installed are skipped. sendImage and sendVideo build an
 * ACTION_SEND intent limited to the chosen package, carrying a file URI named from a string
 * resource.
 */
package com.gardara.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.util.ArrayList;

public class Sharer extends Activity 
{
	/**
	 * Used to reach the package manager and resources and to start the share activity. It is the
	 * context the caller passes in, not this object's own.
	 */
	Context context;
	
	/**
	 * Filled once by the constructor in the order the packages are probed, which is also the order
	 * the spinner shows them.
	 */
	ArrayList<App> installedApp = new ArrayList<App>();
	
	Sharer(Context context)
	{
		this.context = context;

		PackageManager pm = context.getPackageManager();

		try
		{
			// getPackageInfo throws NameNotFoundException when the package is not installed. The
			// empty catch skips it, and each later probe still runs because every probe has its
			// own try.
			PackageInfo pi = pm.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
			App appInstalled = new App();
			appInstalled.setPackageName(pi.packageName);
			// loadLabel and loadIcon return the name and icon the system shows for the app, which
			// the spinner adapter can display.
			appInstalled.setAppName(pi.applicationInfo.loadLabel(pm).toString());
			appInstalled.setIcon(pi.applicationInfo.loadIcon(pm));
			// This entry accepts both images and videos, so it also appears in ShareVineActivity's
			// video list.
			appInstalled.setShareImage(true);
            appInstalled.setShareVideo(true);
			installedApp.add(appInstalled);
		}
		catch(PackageManager.NameNotFoundException e){}
		
       try
       {
           PackageInfo pi = pm.getPackageInfo("com.twitter.android", PackageManager.GET_META_DATA);
           App appInstalled = new App();
           appInstalled.setPackageName(pi.packageName);
           appInstalled.setAppName(pi.applicationInfo.loadLabel(pm).toString());
           appInstalled.setIcon(pi.applicationInfo.loadIcon(pm));
           appInstalled.setShareImage(true);
           // With shareVideo false, this app stays in installedApp but ShareVineActivity's filter
           // leaves it out of the video spinner.
           appInstalled.setShareVideo(false);
           installedApp.add(appInstalled);
       }
       catch(PackageManager.NameNotFoundException e){}

       try
       {
           PackageInfo pi = pm.getPackageInfo("com.facebook.katana", PackageManager.GET_META_DATA);
           App appInstalled = new App();
           appInstalled.setPackageName(pi.packageName);
           appInstalled.setAppName(pi.applicationInfo.loadLabel(pm).toString());
           appInstalled.setIcon(pi.applicationInfo.loadIcon(pm));
           appInstalled.setShareImage(true);
           appInstalled.setShareVideo(true);
           installedApp.add(appInstalled);
       }
       catch(PackageManager.NameNotFoundException e){}

       try
       {
           PackageInfo pi = pm.getPackageInfo("com.google.android.talk", PackageManager.GET_META_DATA);
           App appInstalled = new App();
           appInstalled.setPackageName(pi.packageName);
           appInstalled.setAppName(pi.applicationInfo.loadLabel(pm).toString());
           appInstalled.setIcon(pi.applicationInfo.loadIcon(pm));
           appInstalled.setShareImage(true);
           appInstalled.setShareVideo(true);
           installedApp.add(appInstalled);
       }
       catch(PackageManager.NameNotFoundException e){}

       try
       {
           PackageInfo pi = pm.getPackageInfo("com.google.android.gm", PackageManager.GET_META_DATA);
           App appInstalled = new App();
           appInstalled.setPackageName(pi.packageName);
           appInstalled.setAppName(pi.applicationInfo.loadLabel(pm).toString());
           appInstalled.setIcon(pi.applicationInfo.loadIcon(pm));
           appInstalled.setShareImage(true);
           // Same pattern as the other probes, with both flags true.
           appInstalled.setShareVideo(true);
           installedApp.add(appInstalled);
       }
       catch(PackageManager.NameNotFoundException e){}

       try
       {
           PackageInfo pi = pm.getPackageInfo("com.google.android.apps.inbox", PackageManager.GET_META_DATA);
           App appInstalled = new App();
           appInstalled.setPackageName(pi.packageName);
           appInstalled.setAppName(pi.applicationInfo.loadLabel(pm).toString());
           appInstalled.setIcon(pi.applicationInfo.loadIcon(pm));
           appInstalled.setShareImage(true);
           appInstalled.setShareVideo(true);
           installedApp.add(appInstalled);
       }
       catch(PackageManager.NameNotFoundException e){}

       try
       {
           PackageInfo pi = pm.getPackageInfo("org.telegram.messenger", PackageManager.GET_META_DATA);
           App appInstalled = new App();
           appInstalled.setPackageName(pi.packageName);
           appInstalled.setAppName(pi.applicationInfo.loadLabel(pm).toString());
           appInstalled.setIcon(pi.applicationInfo.loadIcon(pm));
           appInstalled.setShareImage(true);
           // Both flags are true, so this entry is offered for images and videos alike.
           appInstalled.setShareVideo(true);
           installedApp.add(appInstalled);
       }
       catch(PackageManager.NameNotFoundException e){}

        try
        {
            PackageInfo pi = pm.getPackageInfo("co.vine.android", PackageManager.GET_META_DATA);
            App appInstalled = new App();
            appInstalled.setPackageName(pi.packageName);
            appInstalled.setAppName(pi.applicationInfo.loadLabel(pm).toString());
            appInstalled.setIcon(pi.applicationInfo.loadIcon(pm));
            // Offered for video only, so ShareVineActivity's video filter lists it.
            appInstalled.setShareImage(false);
            appInstalled.setShareVideo(true);
            installedApp.add(appInstalled);
        }
        catch(PackageManager.NameNotFoundException e){}

        try
        {
            PackageInfo pi = pm.getPackageInfo("com.instagram.android", PackageManager.GET_META_DATA);
            App appInstalled = new App();
            appInstalled.setPackageName(pi.packageName);
            appInstalled.setAppName(pi.applicationInfo.loadLabel(pm).toString());
            appInstalled.setIcon(pi.applicationInfo.loadIcon(pm));
            appInstalled.setShareImage(true);
            // Image only: this entry is left out of the video spinner, like the second probe.
            appInstalled.setShareVideo(false);
            installedApp.add(appInstalled);
        }
        catch(PackageManager.NameNotFoundException e){}

	}
	
	/**
	 * Sends the saved image file to one app. Any exception, such as no matching activity in that
	 * package, is printed and swallowed, and the caller gets no result.
	 */
	public void sendImage(App appToShare)
	{
        try {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            // setPackage limits the intent to the chosen app, so no system chooser appears.
            sendIntent.setPackage(appToShare.getPackageName());
            // The file URI is built from the name_image string plus ".jpg" under the /sdcard path.
            sendIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse("file:///sdcard/" + context.getResources().getString(R.string.name_image) + ".jpg"));
            sendIntent.setType("image/*");
            context.startActivity(sendIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	/**
	 * Returns whether the share intent was started, so the caller closes only after a share.
	 */
	public boolean sendVideo(App appToShare)
	{
        // A null appToShare throws inside this try block, so the method returns false instead of
        // crashing.
        try {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setPackage(appToShare.getPackageName());
            // The file name comes from the name_video string, the same resource downloadVideo uses
            // to name the file it saves.
            sendIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse("file:///sdcard/" + context.getResources().getString(R.string.name_video) + ".mp4"));
            sendIntent.setType("video/*");
            // startActivity throws if the chosen package has no activity that accepts a video
            // ACTION_SEND. The catch turns that into false.
            context.startActivity(sendIntent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
	}

	public ArrayList<App> getInstalledApp()
	{
		// Returns the list itself, not a copy, so changes the caller makes are seen here too.
		return installedApp;
	}
}
