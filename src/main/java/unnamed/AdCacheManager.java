/*
 * Keeps a local cache of ad lists and ad icons in a hidden .AdCache folder on external storage,
 * and brings it in line with the server on a background thread. run calls refreshAds, which reads
 * four local JSON files: the slot selection, the full catalogue, the main list and the exit list.
 * When a network is connected, it then fetches the catalogue and the slot selection from the
 * server. A catalogue with a higher version number replaces the local one. The remote slot
 * selection drives syncAds, which rebuilds the main list and then the exit list through the
 * updater methods, updateAd and downloadFile. The change flags and the cachedExitAds/cachedMainAds
 * snapshots are instance state written during syncAds and read by updateAd, and every save runs on
 * its own short-lived thread.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;

import com.fenvetix.pipvideomaker.Launch_main;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extending Thread lets start() run the whole refresh off the caller's thread. The change flags
 * are only ever set to true and are never cleared, so one instance is meant for one run.
 */
public class AdCacheManager extends Thread {
	/**
	 * Receives onExitAdsUpdated or onMainAdsUpdated through notifyListeners after the exit or main
	 * list is saved.
	 */
	private AdCacheListener listener;
	private Context context;
	/**
	 * Key inside both the "exit_ads" and "main_ads" objects of the selection JSON. Its value is a
	 * comma-separated list of slot names, such as "3,7,9".
	 */
	private String appNumbersKey = "app_numbers";
	/**
	 * Set at the start of refreshAds, before any parsing. parseAllAds with "fromServer" and every
	 * slot-to-icon lookup append it, so it must be set before those run.
	 */
	private String imageExtension;
	/**
	 * This initial value is replaced in refreshAds by the same base with a "pngs/" or "webp/"
	 * folder added, so icon downloads come from the folder that matches imageExtension.
	 */
	private String baseUrl = Launch_main.adServerBase;
	/**
	 * mainChanged and exitChanged decide whether syncAds saves each list, and selectionChanged
	 * decides whether the remote selection is saved. syncAds and updateAd set them.
	 */
	private boolean exitChanged = false, mainChanged = false, selectionChanged = false;
	/**
	 * Every cache path is built once, when the object is constructed, from the external storage
	 * root. The dot-prefixed folder name hides it from ordinary listings.
	 */
	private String appNumbersPath = Environment.getExternalStorageDirectory() + "/.AdCache/appsnumbers.txt";
	private String allAdsPath = Environment.getExternalStorageDirectory() + "/.AdCache/allapps.txt";
	private String exitAdsPath = Environment.getExternalStorageDirectory() + "/.AdCache/exitAds.txt";
	/**
	 * Ends with a slash so that appsDirPath + fileName forms a file path in downloadFile and
	 * updateAd.
	 */
	private String appsDirPath = Environment.getExternalStorageDirectory() + "/.AdCache/apps/";
	private String mainAdsPath = Environment.getExternalStorageDirectory() + "/.AdCache/mainAds.txt";
	
	/**
	 * Copies of the local lists taken at the start of a full sync. findAdVersion reads the
	 * versions stored on disk from them while the live lists are being changed. Both are cleared
	 * when that sync ends.
	 */
	private ArrayList<AdItem> cachedExitAds = new ArrayList<AdItem>(), cachedMainAds = new ArrayList<AdItem>();
	
	/**
	 * Only stores its arguments. No I/O happens until start() runs run() on the new thread.
	 */
	public AdCacheManager(Context context, AdCacheListener listener) {
		this.context = context;
		this.listener = listener;
	}
	
	/**
	 * Any exception from the refresh is printed and swallowed, so the thread ends without reaching
	 * the caller.
	 */
	@Override
	public void run() {
		try {
			refreshAds(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Local data is read and parsed first so it can serve as the baseline. Only after that is the
	 * server consulted, and without a connected network nothing is written and the listener is
	 * never called.
	 */
	private void refreshAds(Context context) {
	    // An empty string stands for a missing or unreadable file. Each parse step below checks
	    // the length and is skipped on empty.
	    String allAdsJson = "", adSlotsJson = "", adsJson = "", exitAdsJson = "";
	    
	    ArrayList<AdItem> exitAdsList = new ArrayList<AdItem>(), mainAdsList = new ArrayList<AdItem>(), allAdsList = new ArrayList<AdItem>();
	    
	    // Stays 0 when no local catalogue exists, so any server catalogue with a version above 0
	    // is accepted and saved.
	    int versionNumOfAllAdsFile = 0;
	    
	    // Determine the Android version
	    if (Build.VERSION.SDK_INT < 18) {
	    	imageExtension = ".png"; // Less than Android 4.3 (Jelly Bean MR2), API 18
	    	// Extension and folder are chosen together. For example, below API 18 slot "7" maps to
	    	// icon "7.png", downloaded from the base + "pngs/7.png".
	    	baseUrl = Launch_main.adServerBase + "pngs/";
		} else {
			imageExtension = ".webp"; // At least Android 4.3 (Jelly Bean MR2), API 18
			baseUrl = Launch_main.adServerBase + "webp/";
		}
	    
	    // 1. Read list file of app numbers for exit and main from SD card
	    // 2. Read list of all apps file from SD card
	    // 3. Read list of main apps file from SD card
	    // 4. Read list of exit apps file from SD card
	    adSlotsJson = readAppNumbersFile();
	    // All four files are read whether or not the network is available. A file that does not
	    // exist yields "".
	    allAdsJson = readAllAdsFile();
	    adsJson = readAdsFile(1); // Read main ads file
	    exitAdsJson = readAdsFile(0); // Read exit ads file
	    
	    // These stay null when no selection file exists. Both being null is what sends syncAds
	    // into its first-run branch.
	    SerializableText adSlotsExitNames = null, adSlotsMainNames = null;
	    // Parse list of app numbers for exit and main
	    if(adSlotsJson.length() > 0) {
	    	adSlotsExitNames = parseAdSlotNames(adSlotsJson, 0); // Parse ad slot numbers for exit ads
	    	adSlotsMainNames = parseAdSlotNames(adSlotsJson, 1); // Parse ad slot numbers for main ads
	    }
	    
	    // 1. Check if all ads json is not empty
	    // 2. Parse version and list of all apps
	    if(allAdsJson.length() > 0) {
	    	// parseVersion returns 0 on any parse error, which the server comparison below treats
	    	// as the oldest version.
	    	versionNumOfAllAdsFile = parseVersion(allAdsJson);
	    	// "fromPhone" keeps icon names as stored, because the saved catalogue already holds
	    	// names with the extension added when they came from the server.
	    	allAdsList = parseAllAds(allAdsJson, "fromPhone");
	    }
	    
	    // Check if main ads json is not empty
	    if(adsJson.length() > 0) {
	    	// A parse failure leaves mainAdsList empty. An empty list, like a null selection,
	    	// sends syncAds to the first-run branch.
	    	try {
				// parse main ads json
				mainAdsList = parseAdList(adsJson, 1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
	    }
	    
	    // Check if exit ads json is not empty
	    if(exitAdsJson.length() > 0) {
	    	try {
				// parse exit ads json
	    		exitAdsList = parseAdList(exitAdsJson, 0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
	    }
	    
	    // Without a connected network the method ends here, and the local data parsed above goes
	    // unused.
	    if(isNetworkAvailable(context)) { // If the network is connected
	    	try {
	    		// An empty server response means the request failed, so that step is skipped.
	    		String allAdsJsonFromUrl = "", adSlotsJsonFromUrl = ""; // Json responses from url
	    		int versionNumOfAllAdsResponse;
	    	    
	    		// fetch list of AllApps
	    		allAdsJsonFromUrl = fetchAllAdsJson();
	    	    
	    	    // fetch app numbers for exit and main
	    		adSlotsJsonFromUrl = fetchAdSelectionJson();
	    	    
	    		// Check if response has all apps
	    	    if(allAdsJsonFromUrl.length() > 0) {
	    	    	// Parse version number of all apps server response
	    	    	versionNumOfAllAdsResponse = parseVersion(allAdsJsonFromUrl);
	    	    	
	    	    	// Check if version number of all apps server response is greater than version number of all ads json file
	    	    	if (versionNumOfAllAdsResponse > versionNumOfAllAdsFile) {
	    	    		// The server catalogue wins only if its version is strictly higher. For
	    	    		// example, file 3 and server 4 replaces and saves it, while file 3 and
	    	    		// server 3 keeps the local list.
	    	    		allAdsList.clear();
	    	    		// parse all apps from response
	    	    		allAdsList = parseAllAds(allAdsJsonFromUrl, "fromServer");
	    	    		// The save runs on its own thread, and syncAds continues with the
	    	    		// in-memory allAdsList without waiting for it.
	    	    		saveAllAds(versionNumOfAllAdsResponse, allAdsList);
	    	    	}
	    	    }
	    	    
	    	    // Check if response has apps for exit and main
	    	    if(adSlotsJsonFromUrl.length() > 0) {
	    	    	// Parses the server selection for exit (0) and main (1) and passes it to
	    	    	// syncAds with the local selection and lists. Exceptions thrown during syncing
	    	    	// are caught just below.
	    	    	syncAds(allAdsList, adSlotsExitNames, adSlotsMainNames,
    	    				parseAdSlotList(adSlotsJsonFromUrl, 0), parseAdSlotList(adSlotsJsonFromUrl, 1), exitAdsList, mainAdsList, context);
	    	    }
			} catch (Exception e) {
				// Any failure while fetching or syncing, including an out-of-range index in an
				// updater, ends the refresh quietly.
				e.printStackTrace();
			}
	    }
	}
	
	/**
	 * Reads root.version.number. Missing keys, non-numeric values or malformed JSON all give 0.
	 */
	private int parseVersion(String json) {
		int number = 0;
		try {
			JSONObject rootObject = new JSONObject(json);
			if(rootObject != JSONObject.NULL) {
				JSONObject versionObject = rootObject.getJSONObject("version");
				number = versionObject.getInt("number");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return number;
	}
	
	/**
	 * The full sync runs when all four selections are present and both local lists are non-empty.
	 * The rebuild runs when both local selections are missing or both local lists are empty. Any
	 * other mix, such as one missing local selection with non-empty lists, syncs nothing.
	 */
	private void syncAds(ArrayList<AdItem> allAdsList, SerializableText localExitNumber, SerializableText localMainNumber,
			SerializableText remoteExitNumber, SerializableText remoteMainNumber, ArrayList<AdItem> localExitList, ArrayList<AdItem> localMainList,
			Context context) {
		ArrayList<AdItem> syncedExitList = new ArrayList<AdItem>(), syncedMainList = new ArrayList<AdItem>();
		if(localExitNumber != null && localMainNumber != null &&
				remoteExitNumber != null && remoteMainNumber != null && localExitList.size() > 0 && localMainList.size() > 0) {
			// add on file ads to list to compare with remote ads
			for(AdItem cachedItem : localMainList)
				cachedMainAds.add(cachedItem.copy(cachedItem));
			for(AdItem cachedItem : localExitList)
				cachedExitAds.add(cachedItem.copy(cachedItem));
			
			
			// The strings are compared exactly, so even a spacing difference counts as a changed
			// selection. Equal strings reuse the items at the same positions, and updateAd can
			// still set mainChanged when an ad's content differs.
			if(localMainNumber.getValue().equals(remoteMainNumber.getValue())) { // Compare local and remote ad slot names
				// Names are same so sync only ads list
				syncedMainList = updateAdsSameCount(allAdsList, new ArrayList<String>(Arrays.asList(remoteMainNumber.getValue().split(","))),
						localExitList, localMainList, context, 1);
			} else { // Local and remote ad slot names are different so sync apps list according to remote ad slot name
				selectionChanged = true;
				mainChanged = true;
				// Splitting on commas gives one slot per name. For example, "3,7,9" becomes three
				// slots, each later looked up as name plus imageExtension.
				ArrayList<String> remoteNumberList = new ArrayList<String>(Arrays.asList(remoteMainNumber.getValue().split(",")));
				ArrayList<String> localNumberList = new ArrayList<String>(Arrays.asList(localMainNumber.getValue().split(",")));
				
				// The slot count picks the updater. For example, local "3,7" against remote
				// "3,7,9" calls updateAdsMore, which appends one item. Remote "3" calls
				// updateAdsFewer, which drops the second item.
				if(remoteNumberList.size() == localNumberList.size()) {
					syncedMainList = updateAdsSameCount(allAdsList, remoteNumberList, localExitList, localMainList, context, 1);
				} else if(remoteNumberList.size() > localNumberList.size()) {
					syncedMainList = updateAdsMore(allAdsList, remoteNumberList, localExitList, localMainList, context, 1);
				} else {
					syncedMainList = updateAdsFewer(allAdsList, remoteNumberList, localExitList, localMainList, context, 1);
				}
			}
			
			// The main list is saved before the exit list is processed. That save also triggers
			// the main listener callback.
			if(mainChanged)
				saveMainAds(syncedMainList);
			
			// The exit pass passes syncedMainList in the main position, but with whichOne 0 the
			// updaters only touch the exit list.
			if(localExitNumber.getValue().equals(remoteExitNumber.getValue())) { // Compare local and remote ad slot names
				
				syncedExitList = updateAdsSameCount(allAdsList, new ArrayList<String>(Arrays.asList(remoteExitNumber.getValue().split(","))),
						localExitList, syncedMainList, context, 0);
			} else { // Local and remote ad slot names are different so sync apps list according to remote ad slot name
				selectionChanged = true;
				exitChanged = true;
				ArrayList<String> remoteNumberList = new ArrayList<String>(Arrays.asList(remoteExitNumber.getValue().split(",")));
				ArrayList<String> localNumberList = new ArrayList<String>(Arrays.asList(localExitNumber.getValue().split(",")));
				
				if(remoteNumberList.size() == localNumberList.size()) {
					syncedExitList = updateAdsSameCount(allAdsList, remoteNumberList, localExitList, syncedMainList, context, 0);
				} else if(remoteNumberList.size() > localNumberList.size()) {
					syncedExitList = updateAdsMore(allAdsList, remoteNumberList, localExitList, syncedMainList, context, 0);
				} else {
					syncedExitList = updateAdsFewer(allAdsList, remoteNumberList, localExitList, syncedMainList, context, 0);
				}
			}
			
			if(exitChanged)
				saveExitAds(syncedExitList);
			// Saving the remote selection makes the next run compare against it, so an unchanged
			// selection takes the cheaper same-count path.
			if(selectionChanged)
				saveAdSelection(remoteExitNumber, remoteMainNumber);
			// Cleared so the snapshots do not outlast this sync.
			cachedExitAds.clear();
			cachedMainAds.clear();
		} else if((localExitNumber == null && localMainNumber == null) ||
				(localExitList.size() == 0 && localMainList.size() == 0)) {
			// Rebuild branch: the lists are built from scratch from the remote selection and the
			// catalogue, downloading every icon without checking the cache first.
			System.out.println("AAAA 2222222");
			// All three flags are forced on, so both lists and the selection are always saved in
			// this branch.
			mainChanged = true; 
			exitChanged = true;
			selectionChanged = true;
			SerializableText number = new SerializableText();
			String mainNumberStr = remoteMainNumber.getValue();
			number.setValue(mainNumberStr);
			// Each slot name plus imageExtension is the icon name looked up in the catalogue, for
			// example "9" becoming "9.webp".
			ArrayList<String> mainAppsList = new ArrayList<String>(Arrays.asList(mainNumberStr.split(",")));
			for(int i = 0; i < mainAppsList.size(); i++) {
				try {
					String appJpgName = mainAppsList.get(i) + imageExtension;
					AdItem localItem = new AdItem();
					AdItem remoteItem = allAdsList.get(indexOfAd(allAdsList, appJpgName));
					
					// downloadFile reports a failure by returning null, and the item is still
					// filled in and added with that null path.
					localItem.setLocalIconPath(downloadFile(baseUrl + appJpgName, appJpgName));
					localItem.setName(remoteItem.getName());
					localItem.setIconName(appJpgName);
					localItem.setPlayStoreLink(remoteItem.getPlayStoreLink());
					localItem.setVersion(remoteItem.getVersion());
					
					localMainList.add(localItem);
				} catch (Exception e) {
					// A failure in one slot, such as get() on an empty catalogue, skips only that
					// slot, and the loop goes on.
					e.printStackTrace();
				}
			}
			
			// mainChanged is already true here. saveMainAds writes nothing for an empty list but
			// still notifies the listener.
			if(mainChanged)
				saveMainAds(localMainList);
			
			SerializableText exitNumber = new SerializableText();
			String exitNumberStr = remoteExitNumber.getValue();
			exitNumber.setValue(exitNumberStr);
			ArrayList<String> exitAppsList = new ArrayList<String>(Arrays.asList(exitNumberStr.split(",")));
			for(int i = 0; i < exitAppsList.size(); i++) {
				try {
					String appJpgName = exitAppsList.get(i) + imageExtension;
					AdItem localItem = new AdItem();
					AdItem remoteItem = allAdsList.get(indexOfAd(allAdsList, appJpgName));
					
					localItem.setLocalIconPath(downloadFile(baseUrl + appJpgName, appJpgName));
					localItem.setName(remoteItem.getName());
					localItem.setIconName(appJpgName);
					localItem.setPlayStoreLink(remoteItem.getPlayStoreLink());
					localItem.setVersion(remoteItem.getVersion());
					
					localExitList.add(localItem);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			// Same as the main step: the exit list is saved, and the exit listener is notified
			// even if every slot failed.
			if(exitChanged)
				saveExitAds(localExitList);
			
			if(selectionChanged)
				saveAdSelection(remoteExitNumber, remoteMainNumber);
		}
	}
	/**
	 * Reads the "exit_ads" array for 0 and the "main_ads" array for any other value. A missing
	 * name or icon key throws out of the method and loses the whole list, while a bad store link
	 * or version drops only that entry.
	 */
	public static ArrayList<AdItem> parseAdList(String json, int whichOne) throws JSONException{
		if(whichOne == 0) { // Parse exit ads 
		     ArrayList<AdItem> items = new ArrayList<AdItem>();
		     JSONObject rootObject = new JSONObject(json);
			 if(rootObject != JSONObject.NULL) {
				 // getJSONArray throws JSONException when the key is missing, and that exception
				 // reaches the caller through the throws clause.
				 JSONArray rootArray = rootObject.getJSONArray("exit_ads");
				 if(rootArray != null && rootArray.length() > 0) {
					 for(int i = 0; i < rootArray.length(); i++) {
						 JSONObject object = rootArray.getJSONObject(i);
						 if(object != JSONObject.NULL) {
							 AdItem item = new AdItem();
							 item.setName(object.getString(Launch_main.appNameKey));
							 item.setIconName(object.getString(Launch_main.appIconLinkKey));
							 try {
								 // The local icon path is optional, because files saved by
								 // saveMainAds and saveExitAds include it but a missing key only
								 // prints a trace.
								 String localIconPath = object.getString(Launch_main.localIconPathKey);
								 if(localIconPath != null)
									 item.setLocalIconPath(localIconPath);
							 } catch (Exception e) {
								e.printStackTrace();
							 }
							 // The item is added only after the store link and version both parse,
							 // so entries without them are left out.
							 try {
								 item.setPlayStoreLink(object.getString(Launch_main.appPlayStoreLinkKey));
								 item.setVersion(object.getInt(Launch_main.versionNumberKey));
								 items.add(item);
							 } catch (JSONException e) {
								 e.printStackTrace();
							 }
						 }
					 }
				 }
			 }
		     return items;
		} else { // Parse main ads
		     // Same steps as the exit branch, under the "main_ads" key.
		     ArrayList<AdItem> items = new ArrayList<AdItem>();
		     JSONObject rootObject = new JSONObject(json);
			 if(rootObject != JSONObject.NULL) {
				 JSONArray rootArray = rootObject.getJSONArray("main_ads");
				 if(rootArray != null && rootArray.length() > 0) {
					 for(int i = 0; i < rootArray.length(); i++) {
						 JSONObject object = rootArray.getJSONObject(i);
						 if(object != JSONObject.NULL) {
							 AdItem item = new AdItem();
							 item.setName(object.getString(Launch_main.appNameKey));
							 item.setIconName(object.getString(Launch_main.appIconLinkKey));
							 try {
								 String localIconPath = object.getString(Launch_main.localIconPathKey);
								 if(localIconPath != null)
									 item.setLocalIconPath(localIconPath);
							 } catch (Exception e) {
								e.printStackTrace();
							 }
							 try {
								 item.setPlayStoreLink(object.getString(Launch_main.appPlayStoreLinkKey));
								 item.setVersion(object.getInt(Launch_main.versionNumberKey));
								 items.add(item);
							 } catch (JSONException e) {
								 e.printStackTrace();
							 }
						 }
					 }
				 }
			 }
		     return items;
		}
	   }
	/**
	 * Linear search that returns the first catalogue entry whose icon name equals jpgName exactly,
	 * so case and extension must match.
	 */
	private int indexOfAd(ArrayList<AdItem> list, String jpgName) {
		int i, index = 0;
		for (i = 0; i < list.size(); i++) {
			AdItem item = list.get(i);
			if(item.getIconName().equals(jpgName)) {
				index = i;
				break;
			}
		}
		return index;
	}
	
	
	/**
	 * Parses the "all_ads" array. Because the catch sits outside the loop, a bad entry stops
	 * parsing there and returns the entries read before it.
	 */
	private ArrayList<AdItem> parseAllAds(String json, String from) {
		     ArrayList<AdItem> items = new ArrayList<AdItem>();
		     try {
		    	 JSONObject rootObject = new JSONObject(json);
				 if(rootObject != JSONObject.NULL) {
					 JSONArray rootArray = rootObject.getJSONArray("all_ads");
					 if(rootArray != null && rootArray.length() > 0) {
						 for(int i = 0; i < rootArray.length(); i++) {
							 JSONObject object = rootArray.getJSONObject(i);
							 if(object != JSONObject.NULL) {
								 AdItem item = new AdItem();
								 item.setName(object.getString(Launch_main.appNameKey));
								 // Server icon names have no extension, so one is added to match
								 // the name + imageExtension lookups. For example, "7" becomes
								 // "7.webp" on API 18 and up.
								 if(from.equalsIgnoreCase("fromServer")) {
									 item.setIconName(object.getString(Launch_main.appIconLinkKey)+imageExtension);
								 } else {
									 item.setIconName(object.getString(Launch_main.appIconLinkKey));
								 }
								 item.setPlayStoreLink(object.getString(Launch_main.appPlayStoreLinkKey));
								 item.setVersion(object.getInt(Launch_main.versionNumberKey));
								 items.add(item);
							 }
						 }
					 }
				 }
			 } catch (JSONException e) {
				 e.printStackTrace();
			 }
		     return items;
	}
	
	
	/**
	 * Selects the exit file for 0 and the main file for 1. Any other value leaves file null and
	 * returns "". Lines are joined with no separator, which is harmless for JSON.
	 */
	private String readAdsFile(int whichOne) {
		StringBuilder text = new StringBuilder();
		File file = null;
		if(whichOne == 0) {
			file = new File(exitAdsPath);
		} else if(whichOne == 1) {
			file = new File(mainAdsPath);
		}
		
		if(file != null && file.exists()) {
			BufferedReader br = null;
			try {
				br = new BufferedReader(new FileReader(file));
				String line;
				
				while ((line = br.readLine()) != null) {
					text.append(line);
				}
			} catch (IOException e) {
				// Partial text is cleared after a read error, so the caller gets "" and skips
				// parsing instead of parsing a fragment.
				e.printStackTrace();
				int len = text.length();
				if(len > 0)
					text.delete(0, len);
			} finally {
				try {
					if(br != null)
						br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return text.toString();
	}
	/**
	 * Writes {"exit_ads":{key:value},"main_ads":{key:value}}, the shape that parseAdSlotNames
	 * reads back on the next run. The write runs on a new thread, and a null argument skips it.
	 */
	private void saveAdSelection(final SerializableText exitAdsNumberObject, final SerializableText mainAdsNumberObject) {
		if(exitAdsNumberObject == null || mainAdsNumberObject == null)
   		 return;
        new Thread(new Runnable() {
   		 public void run() {
   			 FileOutputStream outputStream = null;
   			 String json = null;
   			 JSONObject rootObject = new JSONObject();
   			 try {
   				 JSONObject exitObject = new JSONObject();
   				 exitObject.put(appNumbersKey, exitAdsNumberObject.getValue());
   				 
   				 JSONObject mainObject = new JSONObject();
   				 mainObject.put(appNumbersKey, mainAdsNumberObject.getValue());
   				 
   				 rootObject.put("exit_ads", exitObject);
   				 rootObject.put("main_ads", mainObject);
   				
   				 json = rootObject.toString();
	   		} catch (JSONException e) {
				e.printStackTrace();
			}
	   		 if(json != null) {
	   			 try {
	   				 File appsNumberFile = new File(appNumbersPath);
	   	               
	   				 // Creates the .AdCache folder on the first save.
	   				 appsNumberFile.getParentFile().mkdirs();
	   	               
					 // The old file is removed before the new stream opens, so the file always
					 // holds just the latest JSON.
					 if(appsNumberFile.exists())
			        	   appsNumberFile.delete();
			           
		           outputStream = new FileOutputStream(appsNumberFile);
	   	       
	   				 // getBytes uses the platform default charset, which FileReader also uses when
	   				 // the file is read back.
	   				 outputStream.write(json.getBytes());
	   			 } catch (Exception e) {
	   				 e.printStackTrace();
	   			 } finally {	
	   				 if(outputStream != null) {
	   					 try {
	   					  	 outputStream.close();
	   					 } catch (IOException e) {
	   					   	 e.printStackTrace();
	   					 }
	   				 }
	   			 }
	   			 
	   		}
   		 }
   	 }).start();
		
		
				
	}
	
	/**
	 * For a non-empty list, starts a thread that writes {"main_ads":[...]}. The listener is called
	 * with 1 from finally on the calling thread right after start(), without waiting for the
	 * write. A null list also notifies.
	 */
	private void saveMainAds(final ArrayList<AdItem> items) {
		if(items != null) {
			try {
				if(items.size() > 0) {
					new Thread(new Runnable() {
				 		 public void run() {
				 			 FileOutputStream outputStream = null;
				 			 String json = null;
				 			 JSONObject rootObject = new JSONObject();
				 			 JSONArray array = new JSONArray();
				 			 
				 			 // Items are written in list order, so slot i in the next run's
				 			 // same-count update pairs with item i here.
				 			 for(int i = 0; i < items.size(); i++) {
				 				 try {
					 				 AdItem item = items.get(i);
					 				 
									 JSONObject object = new JSONObject();
									 object.put(Launch_main.appNameKey, item.getName());
									 object.put(Launch_main.appIconLinkKey, item.getIconName());
									 object.put(Launch_main.appPlayStoreLinkKey, item.getPlayStoreLink());
									 // The local icon path is stored so parseAdList can restore
									 // localIconPath on the next run; saveAllAds does not write it.
									 object.put(Launch_main.localIconPathKey, item.getLocalIconPath());
									 object.put(Launch_main.versionNumberKey, item.getVersion());
									 // Puts each entry at index i, keeping the JSON array in step
									 // with the list order.
									 array.put(i, object);
								} catch (JSONException e) {
									e.printStackTrace();
								}
				 			 }
				 			 try {
				 				 rootObject.put("main_ads", array);
				 			 } catch (JSONException e) {
				 				 e.printStackTrace();
				 			 }
				 			 
				 			 // toString on a JSONObject gives non-null text, so the write below
				 			 // always proceeds once the array is built.
				 			 json = rootObject.toString();
				 			 if(json != null) {
					 			 try {
					 				 File appsNumberFile = new File(mainAdsPath);
					 	               
					 				 appsNumberFile.getParentFile().mkdirs();
					 	               
									 if(appsNumberFile.exists())
							        	   appsNumberFile.delete();
							           
						           outputStream = new FileOutputStream(appsNumberFile);
					 	       
					 				 outputStream.write(json.getBytes());
					 			 } catch (Exception e) {
					 				 e.printStackTrace();
					 			 } finally {	
					 				 if(outputStream != null) {
					 					 try {
					 					  	 outputStream.close();
					 					 } catch (IOException e) {
					 					   	 e.printStackTrace();
					 					 }
					 				 }
					 			 }
					 			 
				 			}
				 		 }
					}).start();
				}
			} catch (Exception e) {
				e.printStackTrace();
				return;
			} finally {
				notifyListeners(listener, 1);
			}
		} else
			notifyListeners(listener, 1);
	}
	/**
	 * Mirrors saveMainAds for the exit list: it writes {"exit_ads":[...]} on a new thread and
	 * notifies the listener with 0 whether or not anything is written.
	 */
	private void saveExitAds(final ArrayList<AdItem> items) {
		if(items != null) {
			try {
				if(items.size() > 0) {
					new Thread(new Runnable() {
				 		 public void run() {
				 			 FileOutputStream outputStream = null;
				 			 String json = null;
				 			 JSONObject rootObject = new JSONObject();
				 			 JSONArray array = new JSONArray();
				 			 
				 			 for(int i = 0; i < items.size(); i++) {
				 				 try {
					 				 AdItem item = items.get(i);
					 				 
									 JSONObject object = new JSONObject();
									 object.put(Launch_main.appNameKey, item.getName());
									 object.put(Launch_main.appIconLinkKey, item.getIconName());
									 object.put(Launch_main.appPlayStoreLinkKey, item.getPlayStoreLink());
									 // Stores the local icon path so that parseAdList can restore
									 // it on the next run.
									 object.put(Launch_main.localIconPathKey, item.getLocalIconPath());
									 object.put(Launch_main.versionNumberKey, item.getVersion());
									 array.put(i, object);
								} catch (JSONException e) {
									e.printStackTrace();
								}
				 			 }
				 			 try {
				 				 rootObject.put("exit_ads", array);
				 			 } catch (JSONException e) {
				 				 e.printStackTrace();
				 			 }
				 			 
				 			 json = rootObject.toString();
				 			 if(json != null) {
					 			 try {
					 				 File appsNumberFile = new File(exitAdsPath);
					 	               
					 				 appsNumberFile.getParentFile().mkdirs();
					 	               
									 if(appsNumberFile.exists())
							        	   appsNumberFile.delete();
									 // The exit file is opened and written only after the old copy
									 // is deleted, as in the other save methods.
									 outputStream = new FileOutputStream(appsNumberFile);
									 outputStream.write(json.getBytes());
					 			 } catch (Exception e) {
					 				 e.printStackTrace();
					 			 } finally {	
					 				 if(outputStream != null) {
					 					 try {
					 					  	 outputStream.close();
					 					 } catch (IOException e) {
					 					   	 e.printStackTrace();
					 					 }
					 				 }
					 			 }
					 			 
				 			}
				 		 }
					}).start();
				}
			} catch (Exception e) {
				e.printStackTrace();
				return;
			} finally {
				System.out.println("AAAA Exit Thread Finally");
				notifyListeners(listener, 0);
			}
		} else {
			System.out.println("AAAA Exit Thread Finally");
			notifyListeners(listener, 0);
		}
	}
	/**
	 * Writes {"version":{"number":n},"all_ads":[...]}, which parseVersion and
	 * parseAllAds("fromPhone") read back. Icon names are stored with the extension already added,
	 * and no local path is written. An empty list returns without writing.
	 */
	private void saveAllAds(final int versionNumber, final ArrayList<AdItem> items) {
		if(items == null || items.size() <= 0)
	   		 return;
		new Thread(new Runnable() {
	 		 public void run() {
	 			 FileOutputStream outputStream = null;
	 			 String json = null;
	 			 JSONObject rootObject = new JSONObject();
	 			 JSONArray array = new JSONArray();
	 			 
	 			 for(int i = 0; i < items.size(); i++) {
	 				 try {
		 				 AdItem item = items.get(i);
		 				 
						 JSONObject object = new JSONObject();
						 object.put(Launch_main.appNameKey, item.getName());
						 object.put(Launch_main.appIconLinkKey, item.getIconName());
						 object.put(Launch_main.appPlayStoreLinkKey, item.getPlayStoreLink());
						 object.put(Launch_main.versionNumberKey, item.getVersion());
						 array.put(i, object);
					} catch (JSONException e) {
						e.printStackTrace();
					}
	 			 }
	 			 // The version is nested in its own object to match the root.version.number path
	 			 // that parseVersion reads.
	 			 JSONObject object = new JSONObject();
	 			 try {
					object.put("number", versionNumber);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
	 			 try {
					rootObject.put("version", object);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
	 			 try {
					rootObject.put("all_ads", array);
				} catch (JSONException e) {
					e.printStackTrace();
				}
	 			 
	 			 json = rootObject.toString();
	 			 if(json != null) {
		 			 try {
		 				 File allAdsFile = new File(allAdsPath);
		 				 allAdsFile.getParentFile().mkdirs();
						 if(allAdsFile.exists())
				        	   allAdsFile.delete();
				           
			           outputStream = new FileOutputStream(allAdsFile);
		 	       
		 				 outputStream.write(json.getBytes());
		 			 } catch (Exception e) {
		 				 e.printStackTrace();
		 			 } finally {	
		 				 if(outputStream != null) {
		 					 try {
		 					  	 outputStream.close();
		 					 } catch (IOException e) {
		 					   	 e.printStackTrace();
		 					 }
		 				 }
		 			 }
		 			 
	 			}
	 		 }
		}).start();
	}
	
	/**
	 * In the updaters, allAds is the parameter holding the full catalogue; the cached snapshots
	 * are only read through findAdVersion from updateAd.
	 */
	private ArrayList<AdItem> updateAdsSameCount(ArrayList<AdItem> allAds, ArrayList<String> ads, ArrayList<AdItem> localExitList,
			ArrayList<AdItem> localMainList, Context context, int whichOne) {
		// Pairs slot i with local item i. The local list must hold at least ads.size() items, or
		// get() throws, and that exception ends the whole sync in refreshAds.
		int i;
		for(i = 0; i < ads.size(); i++) {
			AdItem localItem;
			if(whichOne == 0) {
				localItem = localExitList.get(i);
			} else {
				localItem = localMainList.get(i);
			}
			String jpgName = ads.get(i) + imageExtension;
			
			int index = indexOfAd(allAds, jpgName);
			// The catalogue entry for this slot supplies the name, store link and version copied
			// into the local item.
			AdItem remoteItem = allAds.get(index);
			updateAd(localItem, remoteItem, jpgName, context, whichOne);
		}
		// Returns the same list it changed in place, not a copy.
		return whichOne==0?localExitList:localMainList;
	}
	/**
	 * Adds a blank AdItem for each slot beyond the local list's length. updateAd then fills it,
	 * downloading the icon if it is not on disk. For example, two local items and remote "3,7,9"
	 * appends one item for "9".
	 */
	private ArrayList<AdItem> updateAdsMore(ArrayList<AdItem> allAds, ArrayList<String> ads, ArrayList<AdItem> localExitList,
			ArrayList<AdItem> localMainList, Context context, int whichOne) {
		int i;
		for(i = 0; i < ads.size(); i++) {
			AdItem localItem;
			if(whichOne == 0) {
				if(i < localExitList.size()) {
					localItem = localExitList.get(i);
				} else {
					localItem = new AdItem();
					// The blank item is added before it is filled, so its position matches its
					// slot index.
					localExitList.add(localItem);
				}
			} else {
				if(i < localMainList.size()) {
					localItem = localMainList.get(i);
				} else {
					localItem = new AdItem();
					localMainList.add(localItem);
				}
			}
			String jpgName = ads.get(i) + imageExtension;
			int index = indexOfAd(allAds, jpgName);
			AdItem remoteItem = allAds.get(index);
			updateAd(localItem, remoteItem, jpgName, context, whichOne);
		}
		return whichOne==0?localExitList:localMainList;
	}
	/**
	 * Walks the local list, updating the first ads.size() items and removing the rest. For
	 * example, four local items and two remote slots: indexes 0 and 1 are updated, then index 2 is
	 * removed twice and the list ends at two.
	 */
	private ArrayList<AdItem> updateAdsFewer(ArrayList<AdItem> allAds, ArrayList<String> ads, ArrayList<AdItem> localExitList,
			ArrayList<AdItem> localMainList, Context context, int whichOne) {
		int i;
		
		if(whichOne == 0) {
			for(i = 0; i < localExitList.size(); i++) {
				if(i < ads.size()) {
					AdItem localItem = localExitList.get(i);
					String jpgName = ads.get(i) + imageExtension;
					
					int index = indexOfAd(allAds, jpgName);
					AdItem remoteItem = allAds.get(index);
					updateAd(localItem, remoteItem, jpgName, context, whichOne);
				} else {
					// remove items that are extra
					localExitList.remove(i);
					// Stepping back after remove keeps i on the element that shifted into the
					// removed position, so no item is skipped.
					i--;
				}
			}
		} else {
			for(i = 0; i < localMainList.size(); i++) {
				if(i < ads.size()) {
					AdItem localItem = localMainList.get(i);
					String jpgName = ads.get(i) + imageExtension;
					
					int index = indexOfAd(allAds, jpgName);
					AdItem remoteItem = allAds.get(index);
					updateAd(localItem, remoteItem, jpgName, context, whichOne);
				} else {
					// remove items that are extra
					localMainList.remove(i);
					// Same index step as the exit branch, for the main list.
					i--;
				}
			}
		}
		
		return whichOne==0?localExitList:localMainList;
	}

	// Update local ad from remote ad, downloading the image when needed
	private void updateAd(AdItem localItem, AdItem remoteItem, String appJpgName, Context context, int whichOne) {
		// Not cached: download. Cached with a known older version: download again. Otherwise only
		// the text fields are refreshed, and the local icon path points at the existing file. Every
		// change sets that list's changed flag, so the caller saves the list.
		if(isAdCached(appJpgName)) { // Check if ad is cached on SD card
			// The version is read from the on-disk snapshots, not from localItem, which may
			// already hold another slot's data after being reused.
			int version = findAdVersion(appJpgName, cachedExitAds, cachedMainAds); // Name is the image name on device
			if(version != 0) { // Version of cached ad is known
				// The version field holds the ad's version number (parsed from
				// versionNumberKey), so a remote value above the cached one means a newer image
				// must be downloaded.
				if(remoteItem.getVersion() > version) {
					// A newer server version means downloading the icon again. If the download
					// fails, the path becomes null while the text fields and the flag are still
					// updated.
					try {
						localItem.setLocalIconPath(downloadFile(baseUrl + appJpgName, appJpgName));
						localItem.setName(remoteItem.getName());
						localItem.setIconName(appJpgName);
						localItem.setPlayStoreLink(remoteItem.getPlayStoreLink());
						localItem.setVersion(remoteItem.getVersion());
						if(whichOne == 0)
							exitChanged = true;
						else if(whichOne == 1)
							mainChanged = true;
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// Same or older version: the icon on disk is kept. Only a difference in store
					// link, name or icon name triggers an update, and the path is rebuilt to point
					// at the existing file.
					if(!remoteItem.getPlayStoreLink().equals(localItem.getPlayStoreLink()) ||
							!remoteItem.getName().equals(localItem.getName()) ||
							!remoteItem.getIconName().equals(localItem.getIconName())) {
						localItem.setName(remoteItem.getName());
						localItem.setLocalIconPath(appsDirPath+appJpgName);
						localItem.setIconName(appJpgName);
						localItem.setPlayStoreLink(remoteItem.getPlayStoreLink());
						localItem.setVersion(remoteItem.getVersion());
						if(whichOne == 0)
							exitChanged = true;
						else if(whichOne == 1)
							mainChanged = true;
					}
				}
			} else {
				// With an unknown version (0), the icon is never downloaded again; only the same
				// text comparison can update the item.
				if(!remoteItem.getPlayStoreLink().equals(localItem.getPlayStoreLink()) ||
						!remoteItem.getName().equals(localItem.getName()) ||
						!remoteItem.getIconName().equals(localItem.getIconName())) {
					localItem.setName(remoteItem.getName());
					localItem.setLocalIconPath(appsDirPath+appJpgName);
					localItem.setIconName(appJpgName);
					localItem.setPlayStoreLink(remoteItem.getPlayStoreLink());
					localItem.setVersion(remoteItem.getVersion());
					if(whichOne == 0)
						exitChanged = true;
					else if(whichOne == 1)
						mainChanged = true;
				}
			}
		} else {
			// Not on disk: always downloaded and all fields copied from the catalogue entry, as in
			// the rebuild branch.
			try {
				localItem.setLocalIconPath(downloadFile(baseUrl + appJpgName, appJpgName));
				localItem.setName(remoteItem.getName());
				localItem.setIconName(appJpgName);
				localItem.setPlayStoreLink(remoteItem.getPlayStoreLink());
				localItem.setVersion(remoteItem.getVersion());
				if(whichOne == 0)
					exitChanged = true;
				else if(whichOne == 1)
					mainChanged = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * The exit snapshot is searched before the main one, and the first match wins. A return of 0
	 * means not found, and a stored version of 0 looks the same.
	 */
	private int findAdVersion(String name, ArrayList<AdItem> cachedExitAds, ArrayList<AdItem> cachedMainAds) {
		// Returns as soon as an icon name matches, so an ad present in both snapshots reports its
		// exit-list version.
		int version = 0;
		for(int i = 0; i < cachedExitAds.size(); i++) {
			AdItem item = cachedExitAds.get(i);
			if(name.equals(item.getIconName())) {
				return item.getVersion();
			}
		}
		
		for(int i = 0; i < cachedMainAds.size(); i++) {
			AdItem item = cachedMainAds.get(i);
			if(name.equals(item.getIconName())) {
				return item.getVersion();
			}
		}
		
		return version;
	}
	/**
	 * Because the return sits in finally, any exception thrown in the try, checked or not, is
	 * dropped and the text read so far is returned; an I/O error empties it first. The caller
	 * treats an empty result as no update.
	 */
	private String fetchAllAdsJson() {
		StringBuilder text = new StringBuilder();
		HttpURLConnection urlConnection = null;
		InputStream in = null;
		BufferedReader reader = null;
		
		try {
			// Requests the catalogue URL that Launch_main.allAppsUrl() builds, using the default
			// GET request.
			URL url = new URL(Launch_main.allAppsUrl());
			urlConnection = (HttpURLConnection) url.openConnection();
			in = new BufferedInputStream(urlConnection.getInputStream());
			reader = new BufferedReader(new InputStreamReader(in));
			
			String line;
			
			// Lines are concatenated without separators, which is enough for a single JSON
			// document.
			while ((line = reader.readLine()) != null) {
				text.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
			int len = text.length();
			if(len > 0)
				text.delete(0, len);
		} finally {
			// The connection is released before the streams are closed, and each close has its own
			// try, so one failure does not skip the next.
			if (urlConnection != null) 
				urlConnection.disconnect();
			try {
				if (in != null) 
					in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (reader != null) 
					reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return text.toString();
		}
	}
	/**
	 * Same request-and-read steps as fetchAllAdsJson, but against the selection URL. Because the
	 * return sits in finally, it returns the text read, or "" after an I/O error.
	 */
	private String fetchAdSelectionJson() throws IOException {
		StringBuilder text = new StringBuilder();
		HttpURLConnection urlConnection = null;
		InputStream in = null;
		BufferedReader reader = null;
		
		try {
			URL url = new URL(Launch_main.mainExitNumbersUrl());
			urlConnection = (HttpURLConnection) url.openConnection();
			in = new BufferedInputStream(urlConnection.getInputStream());
			reader = new BufferedReader(new InputStreamReader(in));
			
			String line;
			
			while ((line = reader.readLine()) != null) {
				text.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
			int len = text.length();
			if(len > 0)
				text.delete(0, len);
		} finally {
			if (urlConnection != null) 
				urlConnection.disconnect();
			try {
				if (in != null) 
					in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (reader != null) 
					reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return text.toString();
		}
	}
	/**
	 * Reads the local selection: "exit_ads" for 0 and "main_ads" otherwise. It always returns a
	 * non-null object, whose value is left unset when a key is missing or the JSON does not parse.
	 */
	private SerializableText parseAdSlotNames(String json, int whichOne) {
		if(whichOne == 0) { // Parse exit ad numbers
			SerializableText item = new SerializableText();
		    try {
		    	 JSONObject rootObject = new JSONObject(json);
				 if(rootObject != JSONObject.NULL) {
					 JSONObject exitAdsObject = rootObject.getJSONObject("exit_ads");
					 // getJSONObject throws rather than returning JSONObject.NULL, so a missing
					 // object is handled by the catch below.
					 if(exitAdsObject != JSONObject.NULL) {
						 item.setValue(exitAdsObject.getString(appNumbersKey));
					}
				 }
			 } catch (JSONException e) {
				 e.printStackTrace();
			 }
		     return item;
		} else { // Parse main ad numbers
		     SerializableText item = new SerializableText();
		     try {
		    	 JSONObject rootObject = new JSONObject(json);
				 if(rootObject != JSONObject.NULL) {
					 JSONObject mainAdsObject = rootObject.getJSONObject("main_ads");
					 if(mainAdsObject != JSONObject.NULL) {
						 item.setValue(mainAdsObject.getString(appNumbersKey));
					 }
				 }
			 } catch (JSONException e) {
				 e.printStackTrace();
			 }
		     return item;
		}
	}
	
	/**
	 * Same parsing as parseAdSlotNames, applied to the server's selection text.
	 */
	private SerializableText parseAdSlotList(String json, int whichOne) {
		if(whichOne == 0) { // Parse exit ad numbers
			SerializableText item = new SerializableText();
		    try {
		    	 JSONObject rootObject = new JSONObject(json);
				 if(rootObject != JSONObject.NULL) {
					 JSONObject exitAdsObject = rootObject.getJSONObject("exit_ads");
					 if(exitAdsObject != JSONObject.NULL) {
						 item.setValue(exitAdsObject.getString(appNumbersKey));
					}
				 }
			 } catch (JSONException e) {
				 e.printStackTrace();
			 }
		     return item;
		} else { // Parse main ad numbers
		     SerializableText item = new SerializableText();
		     try {
		    	 JSONObject rootObject = new JSONObject(json);
				 if(rootObject != JSONObject.NULL) {
					 JSONObject mainAdsObject = rootObject.getJSONObject("main_ads");
					 if(mainAdsObject != JSONObject.NULL) {
						 item.setValue(mainAdsObject.getString(appNumbersKey));
					 }
				 }
			 } catch (JSONException e) {
				 e.printStackTrace();
			 }
		     return item;
		}
	}

	
	/**
	 * True only when an active network exists and reports itself connected. Reading this requires
	 * the ACCESS_NETWORK_STATE permission.
	 */
	private boolean isNetworkAvailable(Context context) { 
	    ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	 }
	/**
	 * Same read steps as readAdsFile for the catalogue file: missing file or read error gives "".
	 */
	private String readAllAdsFile() {
		StringBuilder text = new StringBuilder();
		File file = new File(allAdsPath);
		
		if(file.exists()) {
			BufferedReader br = null;
			try {
				br = new BufferedReader(new FileReader(file));
				String line;
				
				while ((line = br.readLine()) != null) {
					text.append(line);
				}
			} catch (IOException e) {
				e.printStackTrace();
				int len = text.length();
				if(len > 0)
					text.delete(0, len);
			} finally {
				try {
					if(br != null)
						br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return text.toString();
	}
	
	/**
	 * Reads the saved selection file. A missing file gives "", which leaves both local selections
	 * null in refreshAds.
	 */
	private String readAppNumbersFile() {
		StringBuilder text = new StringBuilder();
		File file = new File(appNumbersPath);
		
		if(file.exists()) {
			BufferedReader br = null;
			try {
				br = new BufferedReader(new FileReader(file));
				String line;
				
				while ((line = br.readLine()) != null) {
					text.append(line);
				}
			} catch (IOException e) {
				e.printStackTrace();
				int len = text.length();
				if(len > 0)
					text.delete(0, len);
			} finally {
				try {
					if(br != null)
						br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return text.toString();
	}
	
	/**
	 * Existence alone counts as cached. appsDirPath already ends in a slash, so the path holds a
	 * double slash, which the file system treats as one.
	 */
	private boolean isAdCached(String appImageName) {
		File file = new File(appsDirPath + "/" + appImageName);
		return file.exists();
	}
	
	/**
	 * Instance field used only by downloadFile. The save threads declare their own local
	 * outputStream, which hides this field inside those methods.
	 */
	FileOutputStream outputStream;
	// Downloads url into the apps folder; returns the saved file path, or null on failure
	private String downloadFile(String url, String fileName) {
		// A null url returns "" rather than null.
		if (url == null) {
			url = "";
		} else {
			// The initial stream is always replaced before any read: by the connection's stream,
			// or by null when opening fails.
			InputStream inputStream = new InputStream() {
				@Override
				public int read() throws IOException {
					return 0;
				}
			};
			try {
				URL urls = new URL(url);
				HttpURLConnection connection = (HttpURLConnection) urls.openConnection();
				inputStream = connection.getInputStream();

			} catch (IOException e) {
				e.printStackTrace();
				inputStream = null;
			}

			int bytesRead = -1;
			// Copy buffer: the response is streamed into the file in chunks of up to 4096 bytes.
			byte[] buffer = new byte[4096];

			try {
				StringBuilder path = new StringBuilder();

				path.append(appsDirPath);
				path.append(fileName);

				// Any earlier copy is deleted and the file is created again before copying, so a
				// new download fully replaces the old icon.
				File imageFile = new File(path.toString());
				imageFile.getParentFile().mkdirs();
				if (imageFile.exists())
					imageFile.delete();

				outputStream = new FileOutputStream(imageFile);

				if (inputStream != null) {
					while ((bytesRead = inputStream.read(buffer)) != -1) {
						outputStream.write(buffer, 0, bytesRead);
					}
					// Success returns the absolute path of the saved icon. That path is stored as
					// the item's local icon path.
					url = imageFile.getAbsolutePath();
				} else {
					url = null;
				}

			} catch (Exception e) {
				e.printStackTrace();
				url = null;
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (outputStream != null) {
					try {
						outputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return url;
	}
	
	/**
	 * 0 calls onExitAdsUpdated and 1 calls onMainAdsUpdated; any other value does nothing. The
	 * call runs on whichever thread invoked the save, here the refresh thread.
	 */
	private void notifyListeners(AdCacheListener listener, int whichOne) {
		System.out.println("AAAA  notifyListeners="+whichOne);
		if(whichOne == 0) {
			listener.onExitAdsUpdated();
		} else if(whichOne == 1) {
			listener.onMainAdsUpdated();
		}
	}
}
