/*
 * Static helpers invoked from Unity that act on the current Unity activity through
 * UnityPlayer.currentActivity. Dialog methods build and show their dialogs on the UI thread and
 * report button presses back to a named Unity object with UnitySendMessage. Package, signature and
 * installed-app queries go through the activity's PackageManager. The major, minor and micro
 * getters all parse the string from GetVersionName. First-launch and download-plan state is kept
 * as marker files in the app's internal files directory, so it lasts across launches.
 */
package com.nordanix.plugins;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class AJavaTools {
	
	/**
	 * Returns true only when the state equals MEDIA_MOUNTED, so a read-only mount or missing card
	 * yields false.
	 */
	public static boolean SDCardExists() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
	/**
	 * Dialog creation is posted to the UI thread, so this returns before the user answers and the
	 * choice arrives later as the OnAlertCommand message on callbackObject.
	 */
	public static void ShowAlert(final String callbackObject, final String title, final String message, final String button1, final String button2) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only BUTTON_NEGATIVE reports "button2"; the lone neutral button of the
						// one-button form carries button1's label and reports "button1".
						UnityPlayer.UnitySendMessage(callbackObject, "OnAlertCommand", which == DialogInterface.BUTTON_NEGATIVE ? "button2" : "button1");
						dialog.dismiss();
					}
                };
            
            	AlertDialog dialog = new AlertDialog.Builder(UnityPlayer.currentActivity).create();
            	dialog.setTitle(title);
            	dialog.setMessage(message);
            	// A null or empty button2 selects the one-button form, so callers pass "" to get a
            	// single button.
            	if (button2 != null && !button2.equals("")) {
            		dialog.setButton(DialogInterface.BUTTON_POSITIVE, button1, clickListener);
            		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, button2, clickListener);
            	} else {
            		dialog.setButton(DialogInterface.BUTTON_NEUTRAL, button1, clickListener);
            	}
            	
            	dialog.show();
            }
		});
	}
	
	/**
	 * Exit finishes the Unity activity, and Cancel only closes the dialog with no message sent to
	 * Unity.
	 */
	public static void ShowExitPrompt() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == DialogInterface.BUTTON_POSITIVE) {
							UnityPlayer.currentActivity.finish();
						} else {
							dialog.dismiss();
						}
					}
                };
            
            	AlertDialog dialog = new AlertDialog.Builder(UnityPlayer.currentActivity).create();
            	dialog.setTitle("Exit Game");
            	dialog.setMessage("Would you like to exit?");
            	dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Exit", clickListener);
            	dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", clickListener);
            	
            	dialog.show();
            }
		});
	}

    /**
     * Compares the hash codes of this app's own signing certificates with two fixed values. Any
     * lookup exception leaves realsig false, which leads to the same shutdown as a mismatch.
     */
    public static void VerifySignature() {
        boolean realsig = false;

        try {
           PackageInfo pinfo = UnityPlayer.currentActivity.getPackageManager()
               .getPackageInfo(UnityPlayer.currentActivity.getPackageName(), PackageManager.GET_SIGNATURES);

           // Accept only the known signing certificate hashes
           for (Signature sig : pinfo.signatures) {
              if (sig.hashCode() == 694135933 || sig.hashCode() == -1781156031) {
                  realsig = true;
              }
           }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        
        if (!realsig) {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(UnityPlayer.currentActivity, "Not a genuine copy", Toast.LENGTH_SHORT).show();
                }
            });
            
            try {
                // Blocks the calling thread for three seconds so the posted toast has time to
                // appear before the activity is finished.
                Thread.sleep(3000);
            } catch (Exception ex) {   
            }
            UnityPlayer.currentActivity.finish();
        }
   }
   
   /**
    * Logs each installed package's certificate hashCode under the tag SIGCHECK, in the same form
    * VerifySignature compares, and silently skips packages whose lookup throws.
    */
   public static void ListAllSignatures() {
       for (PackageInfo pi : UnityPlayer.currentActivity.getPackageManager().getInstalledPackages(PackageManager.GET_ACTIVITIES)) {
           try {
               PackageInfo pinfo = UnityPlayer.currentActivity.getPackageManager()
                       .getPackageInfo(pi.packageName, PackageManager.GET_SIGNATURES);
               for (Signature sig : pinfo.signatures) {
                   Log.d("SIGCHECK", pi.packageName + ": " + sig.hashCode());
               }
           } catch (Exception ex) {
           }
       }
   }
   
   /**
    * Returns true as soon as any installed package name exactly matches one of the fixed names
    * below. Only package names are checked, and no files or system properties are inspected.
    */
   public static boolean IsRooted() {
       for (PackageInfo pi : UnityPlayer.currentActivity.getPackageManager().getInstalledPackages(PackageManager.GET_ACTIVITIES)) {
           if (pi.packageName.equals("com.noshufou.android.su")
           ||  pi.packageName.equals("com.noshufou.android.su.elite")
           ||  pi.packageName.equals("com.cih.game_cih")
           ||  pi.packageName.equals("com.cih.gamecih")
           ||  pi.packageName.equals("com.keramidas.TitaniumBackup")
           ||  pi.packageName.equals("com.keramidas.TitaniumBackupPro")
           ||  pi.packageName.equals("com.speedsoftware.rootexplorer")
           ||  pi.packageName.equals("com.koushikdutta.rommanager")
           ||  pi.packageName.equals("com.koushikdutta.rommanager.license")
           ||  pi.packageName.equals("eu.chainfire.supersu")) {
               return true;
           }
       }
       return false;
   }
	
	public static String GetPackageName() {
		return UnityPlayer.currentActivity.getPackageName();
	}
	
	public static String GetVersionName() {
		// Stays "" if the lookup throws, though a null versionName from the package info is passed
		// through as null.
		String ver = "";
		try {
			PackageInfo pi = UnityPlayer.currentActivity.getPackageManager().getPackageInfo(UnityPlayer.currentActivity.getPackageName(), 0);
			ver = pi.versionName;
		} catch (Exception ex) {
			
		}
		return ver;
	}
	
	public static int GetVersionCode() {
		int ver = 0;
		try {
			PackageInfo pi = UnityPlayer.currentActivity.getPackageManager().getPackageInfo(UnityPlayer.currentActivity.getPackageName(), 0);
			ver = pi.versionCode;
		} catch (Exception ex) {
			
		}
		return ver;
	}
	
	/**
	 * Takes the first dot-separated token, so "1.4.2" gives 1. A null version, a non-numeric token
	 * such as "2b", or a missing token all end in a caught exception and return 0. Minor and micro
	 * use the same scheme with indexes 1 and 2, so "1.4" has micro 0.
	 */
	public static int GetVersionMajor() {
		int version = 0;
		try {
			String[] tokens = GetVersionName().split("\\.");
			version = Integer.parseInt(tokens[0]);
		} catch (Exception ex) {
			
		}
		return version;
	}
	
	public static int GetVersionMinor() {
		int version = 0;
		try {
			String[] tokens = GetVersionName().split("\\.");
			version = Integer.parseInt(tokens[1]);
		} catch (Exception ex) {
			
		}
		return version;
	}
	
	public static int GetVersionMicro() {
		int version = 0;
		try {
			String[] tokens = GetVersionName().split("\\.");
			version = Integer.parseInt(tokens[2]);
		} catch (Exception ex) {
			
		}
		return version;
	}
	
	public static String GetFilesPath() {
		return UnityPlayer.currentActivity.getFilesDir().getPath();
	}
	
	/**
	 * The first call creates the "firstrun" marker and returns true, and later calls find it and
	 * return false. If creating the marker throws, true is returned and the next call will report
	 * a first launch again.
	 */
	public static boolean IsFirstLaunch() {
		try {
			File file = new File(UnityPlayer.currentActivity.getFilesDir().toString() + "/firstrun");
			if (file.exists()) {
				return false;
			}
			file.createNewFile();
		} catch (Exception ex) {}
		
		return true;
	}
	
	// Returns the plan stored for this version code once, then "old" on later calls or on error
	public static String CheckDLFilePlan() {
		// Returned when no plan file exists for this version code.
		String ret = "a";
		String currentvercode = Integer.toString(GetVersionCode());
		try {
			// Both file names carry the version code, so each new version code starts over with
			// its own plan file and marker.
			File uploadedfile = new File(UnityPlayer.currentActivity.getFilesDir().toString() + "/dl-uploaded-" + currentvercode);
			if (uploadedfile.exists()) {
				ret = "old";
			} else {
				File file = new File(UnityPlayer.currentActivity.getFilesDir().toString() + "/dl-" + currentvercode);
				if (file.exists()) {
					BufferedReader br = new BufferedReader(new FileReader(file));
					// Only the first line is used, and an empty file makes readLine return null,
					// which is then returned.
					ret = br.readLine();
					br.close();
				}
				// The marker is created after reading, so every later call for this version code
				// returns "old".
				uploadedfile.createNewFile();
			}
		} catch (Exception ex) {
			// Covers read errors and a failed marker creation, so a failure never repeats the
			// plan.
			ret = "old";
		}
		return ret;
	}
}
