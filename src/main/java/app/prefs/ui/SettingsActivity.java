/*
 * Hosts a preference screen that shows one of several configured screens, picked by the launching
 * intent's action. On the main screen it rebuilds the about and version footer, and it shows or
 * hides preferences depending on whether ads are enabled. Subclasses supply the screen table,
 * optional visibility rules, the store and ad helpers and the runtime-summary list, mostly from
 * addScreenPreferences, which onCreate calls before it reads screens. Content is hidden in one of
 * two ways: paired "_locked" groups that removePreferences and addPreferences swap, or
 * VisibilityRule entries applied once in onCreate. onResume re-checks the purchase state, may
 * start the in-app review flow and refreshes runtime summaries. The shared-preference listener is
 * registered in onResume and removed in onPause.
 */
package app.prefs.ui;

import android.annotation.TargetApi;
import android.app.DialogFragment;
import android.app.UiModeManager;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;

import app.prefs.analytics.Analytics;
import app.prefs.analytics.AnalyticsTracker;
import app.preferences.IconPreferences;
import app.preferences.PreviewNavigator;
import app.banner.BannerController;
import app.banner.BannerMarker;
import app.billing.BillingBase;
import app.dialog.PromoDialog;
import app.store.StoreInfo;

import com.norlano.lw.santami.hd.gle.R;
import com.norlano.ui.preferences.Icon;
import com.norlano.ui.preferences.ResourceArrays;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.OnFailureListener;
import com.google.android.play.core.tasks.Task;

import java.util.ArrayList;

/**
 * Main activity class
 */
public abstract class SettingsActivity extends BaseActivity implements SharedPreferences.OnSharedPreferenceChangeListener, BannerMarker, PromoDialog.PromoDialogCallback, UnlockDialog.UnlockListener {
	/**
	 * Starts true so refreshConsentState does nothing until onResume clears it; onPause sets it
	 * again.
	 */
	boolean paused=true;
	/**
	 * The package-named preferences file chosen in onCreate; the billing and ad helpers restore
	 * from it, and every key read here comes from it.
	 */
	public SharedPreferences prefs;
    public BannerController adManager;
	/**
	 * Created by adManager in onCreate; it is shown at startup while ads are enabled, and when the
	 * ads-preferences entry is tapped while showAdsPrefs is set.
	 */
	PromoDialog adsHelper;

	/**
	 * Entries whose summaries are computed at runtime; onCreate appends to this list without
	 * allocating it, so it must be non-null before onCreate reaches that point.
	 */
	public ArrayList<PrefEntry> dynamicItems;
 	
	/**
	 * unlockedGroups collects the free counterparts of "_locked" entries and lockedGroups the
	 * "_locked" entries themselves; both are filled only when rules is null, and index 0 of each
	 * holds entries placed directly on the screen root.
	 */
	ArrayList<LockedGroup> unlockedGroups=new ArrayList<SettingsActivity.LockedGroup>(10);
 	ArrayList<LockedGroup> lockedGroups=new ArrayList<SettingsActivity.LockedGroup>(10);
 	
 	/**
 	 * Stores the current preferences screen
 	 */
 	public Enum<?> currentScreen;
    /**
     * Screen table; entry 0 is the main screen and the fallback when the intent action matches no
     * entry, so it must have at least one entry.
     */
    public ScreenConfig[] screens;

	/**
	 * When non-null, replaces the "_locked" pairing; each rule acts only on its own screen and
	 * only when isAdsEnabled() differs from its enabled flag.
	 */
	public VisibilityRule[] rules;
 	  
 	/**
 	 * Created in onCreate through createIapManager and set to null in onDestroy.
 	 */
 	BillingBase iapManager;
    StoreInfo storeHelper;
	DialogFragment unlockDialog;
	
    public IconPreferences moreAppsManager;

	public Analytics tracker;
    
    /**
     * Handed to moreAppsManager only when non-null.
     */
    String packageSuffix;
    
    /**
     * Set in onCreate from an intent extra and consumed once by the next onResume.
     */
    public boolean scrollPending=false;
    public int scrollPosition=0;

    /**
     * Passed to the IconPreferences constructor; both default to empty arrays.
     */
    public IconPreferences.AppType[] premiumSlots=new IconPreferences.AppType[0];
    public IconPreferences.AppType[] freeSlots=new IconPreferences.AppType[0];
	
   /**
    * Gates whether tapping the ads-preferences entry opens adsHelper; it starts false.
    */
   boolean showAdsPrefs=false;
   
   /**
    * Last purchase state seen by refreshConsentState; once true, isAdsEnabled returns false.
    */
   boolean adsRemoved=false;

    @Override
	public void onDialogDismissed() {
		// Clearing the reference lets showUnlockDialog create a new dialog next time.
		unlockDialog=null;
	}

	/**
	 * One runtime-summary entry. preference is resolved in onCreate only for entries of the
	 * current screen. visible gates updates from onSharedPreferenceChanged, and hidden entries are
	 * refreshed in onResume only while ads are off.
	 */
	public class PrefEntry{
		public Enum<?> screenType;
		public boolean visible;
		public boolean hidden;//only updated while ads are disabled
		public String key;
		public Preference preference;

		public PrefEntry(Enum<?> _screenType,String _key,boolean _visible,boolean _hidden){
			screenType=_screenType;
			key=_key;
			visible=_visible;
			hidden=_hidden;
		}
	}
  
    /**
     * Preferences that are added or removed together under category; a group with an empty list
     * moves the category itself, and a null category means the screen root.
     */
    public class LockedGroup{
    	public LockedGroup(PreferenceCategory _category){
    		category=_category;
    	}
    	
    	ArrayList<Preference> preferences=new ArrayList<Preference>(5);
    	PreferenceCategory category;
    }
    
	/**
	 * Set to false only by the default createIapManager; it decides whether actionPremium opens
	 * the store page or the unlock dialog.
	 */
	boolean isFirstRun=true;

	/**
	 * Opens the full version's store page at the destination published in onCreate, with the
	 * referral link from moreAppsManager.
	 */
	public void actionPremium(View v){
		if(!isFirstRun)
			PreviewNavigator.open(this,PreviewNavigator.destination,getProductId(),moreAppsManager.getReferralUrl());
		else
			showUnlockDialog();
	}
	
    public void actionShare(View v) {
        // Share and support both pass the app name and the current store destination to
        // IntentHelper.
        IntentHelper.share(this,R.string.app_name, PreviewNavigator.destination);
    }
    
    public void actionSupport(View v) {
    	IntentHelper.support(this,R.string.app_name, PreviewNavigator.destination);
    }
    
    public void actionVisitUs(View v) {
    	try{
			// Failures such as no activity able to handle the link are caught and ignored.
			Intent intent=new Intent(Intent.ACTION_VIEW,Uri.parse("https://www.publisher.example/apps"));
			startActivity(intent);
	    }
    	catch(Exception ex){
    		
    	}
	}


	/**
	 * Enable Up navigation
	 */
	private void enableHomeUp(){
		// getSupportActionBar returns null when the theme has no action bar, hence the check.
		ActionBar actionBar = getSupportActionBar();
		if(actionBar!=null){
	        actionBar.setDisplayHomeAsUpEnabled(true);
		}
	}

	/**
	 * Whether the about section is added to the main screen
	 */
	protected boolean showAboutSection() {
		// Subclasses can return false to omit the about category; the separator and version footer
		// are added either way.
		return true;
	}

	/**
	 * Called in onCreate after addScreenPreferences; the result is used immediately, so it must
	 * not be null.
	 */
	protected abstract BannerController createAdManager();

	/**
	 * Called last in onCreate; onResume uses the result on every resume.
	 */
	protected Analytics createTracker(){
		return new AnalyticsTracker(this);
	}

	protected abstract StoreInfo createStoreHelper();

	protected BillingBase createIapManager(){
		// Subclasses that override this without clearing isFirstRun keep actionPremium on the
		// unlock dialog.
		isFirstRun=false;
    	BillingBase manager=new BillingBase();
    	return manager;
	}

	/**
	 * Package name of the full version
	 */
	public String getProductId(){
		// storeHelper is assigned in onCreate, so this is only valid after that point.
		return storeHelper.getFullPackageName();
	}
    
	/**
	 * Hook called once in onCreate after the screen XML is loaded and before scroll targets and
	 * the footer are applied.
	 */
	public void onScreenSelected(ScreenConfig config) {
		
	}

	/**
	 * Called in onCreate after storeHelper exists and before screens is read, so screens must be
	 * populated by the time it returns.
	 */
	public abstract void addScreenPreferences();
    public boolean isAdsEnabled(){
    	// Ads show only in the free build and only until a purchase is detected; for example, a
    	// free build with adsRemoved true returns false.
    	return storeHelper.isFree() && !adsRemoved;
    }

    void showUnlockDialog() {
        // The null check keeps one unlock dialog at a time; its extra text is the value stored in
        // prefs under the last SKU key, defaulting to "".
        if (unlockDialog == null) {
            unlockDialog = UnlockDialog.newInstance(R.string.unlock_message, prefs.getString(iapManager.getLastSku(), ""));
            unlockDialog.show(getFragmentManager(), "iabunlockdialog");
        }
    }

    @Override
    public void onIapRestored() {
    	// After a restore, the last SKU is consumed and the dialog reference is dropped.
    	iapManager.consume(iapManager.getLastSku());
        unlockDialog = null;
    }

    void removePreferences(ArrayList<LockedGroup> groups){
    	// For each group, removes the listed preferences from its category, or from the root when
    	// the category is null; a group with no preferences but a category removes the whole
    	// category. Each failure is swallowed so the remaining items are still processed.
    	PreferenceScreen screen=getPreferenceScreen();
    	for(int index=0;index<groups.size();index++){
    		LockedGroup group=groups.get(index);
        	PreferenceCategory category=group.category;
        	if(group.preferences.size()>0){
        		for(int i2=0;i2<group.preferences.size();i2++){
            		try{
	        			if(category!=null)
	        				category.removePreference(group.preferences.get(i2));
	        			else
	        				screen.removePreference(group.preferences.get(i2));
            		}
        			catch(Exception ex){
        				
        			}
            	}
        	}
        	else if(category!=null){
        		try{
        			screen.removePreference(category);
        		}
    			catch(Exception ex){
    				
    			}
        	}
    	}
    }

    void addPreferences(ArrayList<LockedGroup> groups){
    	// Mirror of removePreferences: re-adds listed preferences to their category or the root,
    	// or the whole category when the list is empty.
    	PreferenceScreen screen=getPreferenceScreen();
    	for(int index=0;index<groups.size();index++){
    		LockedGroup group=groups.get(index);
        	PreferenceCategory category=group.category;
        	
        	if(group.preferences.size()>0){
        		for(int i2=0;i2<group.preferences.size();i2++){
            		try{
	        			if(category!=null)
	        				category.addPreference(group.preferences.get(i2));
	        			else
	        				screen.addPreference(group.preferences.get(i2));
            		}
        			catch(Exception ex){
        				
        			}
            	}
        	}
        	else if(category!=null){
        		try{
        			screen.addPreference(category);
        		}
    			catch(Exception ex){
    				
    			}
        	}
    	}
    }
    
    
    
    /**
     * Handle activity result returned by the billing manager
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing manager claims its own request codes; any other result goes to the
        // superclass.
        if (iapManager.onActivityResult(requestCode, resultCode, data)) {
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    /** Called when the activity is first created. */
    @SuppressWarnings("deprecation")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); 
        setContentView(R.layout.settings_activity);
        
        // Naming the file after the package makes the XML preferences and prefs share one file;
        // this has to happen before any preferences are inflated.
        getPreferenceManager().setSharedPreferencesName(getPackageName());
        prefs=getPreferenceManager().getSharedPreferences();//Default when created in code
        
        // Billing and store helpers are created before addScreenPreferences and before any
        // isAdsEnabled call, both of which depend on them.
        iapManager=createIapManager();
        iapManager.restore(prefs);
		storeHelper=createStoreHelper();
		// The store destination is stored statically and read by PreviewNavigator calls throughout
		// this class.
		PreviewNavigator.destination=storeHelper.getStore();
        
        addScreenPreferences();
        
        adManager=createAdManager();
        adManager.restoreState(prefs);
        
        // Dialog callbacks come back to this activity through PromoDialogCallback.
        adsHelper=adManager.createDialog(this,this);
        
        //Handle menu item launching activity
        int screenIndex=-1;
        // The action is compared with each screen's enum constant name; onPreferenceTreeClick
        // starts this same class with such an action, so a sub-screen opens as a new instance. The
        // first match wins.
        if(getIntent()!=null){
        	if(getIntent().getAction()!=null){
	            for(int index=0;index<screens.length;index++){
	                if(getIntent().getAction().equals(screens[index].screenType.name())){
	                	addPreferencesFromResource(screens[index].xmlRes);
		                 currentScreen=screens[index].screenType;
		                 screenIndex=index;
	                     break;
	                }
	            }
        	}
        }
        // No match or no action falls back to the main screen.
        if(screenIndex==-1){
        	addPreferencesFromResource(screens[0].xmlRes);
        	currentScreen=screens[0].screenType;
        	screenIndex=0;
        }
        
        onScreenSelected(screens[screenIndex]);
        
        //Handle target click calling which scrolls at the applied target
        if(getIntent()!=null){
	        Bundle extras=getIntent().getExtras();
	        // Each target whose enum name is present as a true boolean extra sets the scroll
	        // position, so a later match overwrites an earlier one: targets at start 3 and 7 both
	        // flagged leave scrollPosition at 7. A clickPosition of 0 or more taps that list row;
	        // a negative value skips the tap.
	        if(extras!=null && screens[screenIndex].targets.length>0){
				for(int index=0;index<screens[screenIndex].targets.length;index++){
					if(extras.getBoolean(screens[screenIndex].targets[index].screenType.name(), false)){
						scrollPosition=screens[screenIndex].targets[index].start;
						scrollPending=true;
						
						if(screens[screenIndex].targets[index].clickPosition>=0){
							//emulate click
							getPreferenceScreen().onItemClick(null, null, screens[screenIndex].targets[index].clickPosition, 0);
						}
					}
				}
	        }
        }
        
        enableHomeUp();
        
        //Rebuild the about section at the end of the main screen
        PreferenceScreen screen=getPreferenceScreen();
       
        // Only the main screen gets the footer. Any about entries from the XML are removed first,
        // so the built versions appear exactly once and at the end, in this order: ads section,
        // about separator, about category, version footer.
        if(screenIndex==0){
	        // The cast assumes the XML entry with this key is a category.
	        Preference removeAux=screen.findPreference("pref_cat_about");
	        if(removeAux!=null){	
				//Remove any preferences in this category before removing it
				((PreferenceCategory)removeAux).removeAll();
				screen.removePreference(removeAux);
	        }
	        removeAux=screen.findPreference("pref_key_version");
	        if(removeAux!=null){
	        	screen.removePreference(removeAux);
	        }
	       
	        removeAux=screen.findPreference("pref_cat_about_separator");
	        if(removeAux!=null){
	        	screen.removePreference(removeAux);
	        }
	        
	        removeAux=screen.findPreference("key_pref_about_separator");
	        if(removeAux!=null){
	        	screen.removePreference(removeAux);
	        }
			
	        //Only while ads are shown
	        if(isAdsEnabled()){
		    	// Region defaults to "UNKNOWN"; only "EU" adds the ads-preferences section.
		    	// Because the separator and category keys end in "_locked", the pairing scan below
		    	// files them as locked, so a detected purchase removes them.
		    	if(prefs.getString("pref_region", "UNKNOWN").equals("EU")){
		    		Preference separator=new Preference(this);
			        separator.setLayoutResource(R.layout.separator);
			        separator.setKey("pref_cat_ads_separator_locked");
			        separator.setSelectable(false);
			        screen.addPreference(separator);
			        
		    		PreferenceCategory category=new PreferenceCategory(this);
					category.setKey("pref_cat_ads_preferences_locked");
					category.setTitle(R.string.ads_preferences_title);
	
					screen.addPreference(category);
					
					Preference adsPreference=new Preference(this);
					adsPreference.setKey(getString(R.string.ads_preferences_key));
		        	adsPreference.setTitle(R.string.ads_preferences_title);
					adsPreference.setWidgetLayoutResource(R.layout.widget_link);
					category.addPreference(adsPreference);
				}
	        }
	        
	        // The about separator is always added on the main screen, even when showAboutSection
	        // returns false.
	        Preference separator=new Preference(this);
	        separator.setLayoutResource(R.layout.separator);
	        separator.setKey("pref_cat_about_separator");
	        separator.setSelectable(false);
	        screen.addPreference(separator);
	        
	        if(showAboutSection()){
				PreferenceCategory category=new PreferenceCategory(this);
				category.setKey("pref_cat_about");
				category.setTitle(R.string.about_title);
				screen.addPreference(category);
		        Icon about=new Icon(this,R.drawable.ic_visit_us,false);
		        // The "visitus" key routes clicks to actionVisitUs in onPreferenceTreeClick.
		        about.setKey("visitus");
		        about.setTitle(R.string.visit_us_title);
		        about.setSummary(R.string.visit_us_summary);
		        about.setWidgetLayoutResource(R.layout.widget_link);
				category.addPreference(about);
	        }
	        
	        // Disabled and unselectable, so the footer only displays; its summary is set at
	        // runtime through the version entry in dynamicItems.
	        Preference versionPreference=new Preference(this);
	        versionPreference.setKey("pref_key_version");
	        versionPreference.setLayoutResource(R.layout.version_footer);
	        versionPreference.setSelectable(false);
	        versionPreference.setEnabled(false);
	        screen.addPreference(versionPreference);
        }
        
		if(rules==null){
			//Preferences tagged with a "_locked" key are paired with the free preference of the same key without the suffix, so both sets can be swapped when necessary
			
			LockedGroup group=null;
			// The index-0 groups have no category, so their preferences are removed from and
			// re-added to the screen root.
			LockedGroup lgroupAux=new LockedGroup(null);//For preferences without parent category
			unlockedGroups.add(lgroupAux);
			LockedGroup lgroupAux2=new LockedGroup(null);//For preferences without parent category
			lockedGroups.add(lgroupAux2);
	        
			// Only top-level entries and the direct children of categories are scanned; deeper
			// nesting is not visited.
			for(int i=0;i<screen.getPreferenceCount();i++){
				Preference preference=screen.getPreference(i);
				String key=preference.getKey();
				
				// A free category yields two groups: its "_locked" children go to lockedGroups and
				// their free counterparts to unlockedGroups.
				if(key!=null && preference instanceof PreferenceCategory  && (!key.endsWith("_locked"))){
					group=new LockedGroup(((PreferenceCategory)preference));
					LockedGroup group2=new LockedGroup(((PreferenceCategory)preference));
					
					PreferenceCategory category=(PreferenceCategory)preference;
		            for(int i2=0;i2<category.getPreferenceCount();i2++){
		            	Preference p=category.getPreference(i2);
		            	
		            	String keyAux=p.getKey();
		            	if(keyAux!=null && keyAux.endsWith("_locked")){
		            		// The counterpart key drops everything from the last underscore, so
		            		// "wave_speed_locked" pairs with "wave_speed"; a missing counterpart
		            		// leaves only the locked side.
		            		Preference crossPreference=findPreference(keyAux.substring(0, keyAux.lastIndexOf("_")));
		            		if(crossPreference!=null){
			            		group.preferences.add(crossPreference);
		            		}
			            	group2.preferences.add(p);
		            	}
		            }
		            // Only non-empty groups are kept, so a free category with no locked children
		            // is never removed as a whole here.
		            if(group.preferences.size()>0){
		            	unlockedGroups.add(group);
		            }
		            if(group2.preferences.size()>0){
		            	lockedGroups.add(group2);
		            }
				}
				
				// A "_locked" category pairs with the category of the stripped key; both groups
				// are empty, so the categories are swapped whole. A "_locked" top-level preference
				// joins the root groups together with its counterpart.
				if(key!=null && key.endsWith("_locked")){
					try{
						if(preference instanceof PreferenceCategory){
							group=new LockedGroup(((PreferenceCategory)findPreference(key.substring(0, key.lastIndexOf("_")))));
							unlockedGroups.add(group);
			            	lockedGroups.add(new LockedGroup((PreferenceCategory)preference));
						}
						else{
							Preference crossPreference=findPreference(key.substring(0, key.lastIndexOf("_")));
		            		if(crossPreference!=null){
			            		lgroupAux.preferences.add(crossPreference);
		            		}
			            	lgroupAux2.preferences.add(preference);
						}
					}
					catch(Exception ex){
						
					}
				}
			}
			
	        
	        //Process ads
	        removePreferences((isAdsEnabled()) ? unlockedGroups:lockedGroups);
		}
		else{
			//The other method to handle preferences visibility: lock rules
			for(int index=0;index<rules.length;index++){
				// A rule with enabled=true fires when ads are off, and one with enabled=false
				// fires when ads are on. key is removed from the screen root, and any failure is
				// ignored.
				if(isAdsEnabled()!=rules[index].enabled && currentScreen==rules[index].screenType){
					if(rules[index].key!=null){
						try{
							getPreferenceScreen().removePreference(findPreference(rules[index].key));
						}
						catch(Exception ex){
							
						}
					}
					//Remove all values if there is a category defined
					if(rules[index].categoryKey!=null){
						try{
							PreferenceCategory category=(PreferenceCategory)findPreference(rules[index].categoryKey);
							// values lists the child keys to drop from the category; null values
							// empties the category and removes it from the screen.
							if(rules[index].values!=null){
								for(int index2=0;index2<rules[index].values.length;index2++){
									try{
										category.removePreference(category.findPreference(rules[index].values[index2]));
									}
									catch(Exception ex){
										
									}
								}
							}
							else{
								category.removeAll();//We remove all children if no one was specified
								getPreferenceScreen().removePreference(category);
							}
						}
						catch(Exception ex){
							
						}
					}
					
				}
			}
		}
		// While ads are enabled, the promo dialog is shown and the "pref_cat_morelws_locked"
		// category is filled with primary then secondary products. Each key is the product's name
		// string, which onPreferenceTreeClick matches through containsProduct. moreAppsManager
		// stays null when ads are off, and the click handler and onResume check for that.
		if(isAdsEnabled()){
			adsHelper.show();
			PreferenceCategory category=(PreferenceCategory)findPreference("pref_cat_morelws_locked");
			moreAppsManager=new IconPreferences(SettingsActivity.this,premiumSlots,freeSlots);
			if(packageSuffix!=null)
				moreAppsManager.setPackageSuffix(packageSuffix);
			if(category!=null){
				for(int index=0;index<moreAppsManager.primaryProducts.length;index++){
					IconPreferences.AppEntry entry=moreAppsManager.primaryProducts[index];
					Icon appIcon=new Icon(this,entry.iconResId);
					appIcon.setKey(getString(entry.nameResId));
					appIcon.setWidgetLayoutResource(R.layout.widget_link);
					appIcon.setTitle(entry.titleResId);
					appIcon.setSummary(entry.descResId);
					category.addPreference(appIcon);
				}
				
				for(int index=0;index<moreAppsManager.secondaryProducts.length;index++){
					IconPreferences.AppEntry entry=moreAppsManager.secondaryProducts[index];
					Icon appIcon=new Icon(this,entry.iconResId);
					appIcon.setKey(getString(entry.nameResId));
					appIcon.setWidgetLayoutResource(R.layout.widget_link);
					appIcon.setTitle(entry.titleResId);
					appIcon.setSummary(entry.descResId);
					category.addPreference(appIcon);
				}
				
				moreAppsManager.loadIcons();
			}
		}
		else{
			// Without ads, the promo area is hidden.
			LinearLayout llv=(LinearLayout)findViewById(R.id.promo_container);
			llv.setVisibility(View.GONE);
		}
		
		// When isSupported returns false, adManager is destroyed after the layouts and the ads
		// flag have been applied.
		boolean ok=iapManager.isSupported();
		LinearLayout adsContainer= (LinearLayout)findViewById(R.id.ads_container);
		LinearLayout purchaseContainer= (LinearLayout)findViewById(R.id.purchase_container);
		LinearLayout aboutContainer= (LinearLayout)findViewById(R.id.about_container);
		adManager.hideLayouts(this, adsContainer, purchaseContainer, aboutContainer, moreAppsManager);
		// The flag is true outside the EU region, or inside it when consent was collected and
		// personalised ads are on (default true). For example, region "EU" with no consent gives
		// false, and region "UNKNOWN" gives true.
		adManager.setAdsEnabled((prefs.getBoolean("pref_adpersonal", true) && prefs.getBoolean("pref_adconsentcollected", false)) || !prefs.getString("pref_region", "UNKNOWN").equals("EU"));

		if(!ok){
			adManager.destroy();
		}
		
		//Store the dynamic preferences that can't be managed from the xml
    	dynamicItems.add(new PrefEntry(screens[0].screenType,getString(R.string.version_key),false,false));
    	dynamicItems.add(new PrefEntry(screens[0].screenType,getString(R.string.ads_preferences_key),true,false));
    	
    	// Preferences are resolved only for the current screen, after every add and remove above
    	// has run.
    	for(int i=0;i<dynamicItems.size();i++){
    		if(dynamicItems.get(i).screenType==currentScreen){
    			dynamicItems.get(i).preference=findPreference(dynamicItems.get(i).key);//Now, all the preferences have been obtained
    		}
    	}
    	
    	// Created last; onResume, which always follows onCreate, uses it.
    	tracker=createTracker();
    }
    
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
    	// The suffix is the text from the last underscore: "wave_speed_locked" gives "_locked",
    	// and "visitus" gives "". While ads are enabled, "pref_key_locked" or a "_free"/"_locked"
    	// suffix sends the user to actionPremium; otherwise the key picks ads preferences,
    	// visit-us, a sub-screen or a product link. The superclass is still called for every
    	// click.
    	if(preference!=null && preference.getKey()!=null){
    		String key=preference.getKey();
    		int lastIndexOf=key.lastIndexOf("_");
    		String suffix;
    		if(lastIndexOf==-1)
    			suffix="";
    		else
    			suffix=key.substring(lastIndexOf);
    		
    		//Locked and free tagged preferences lead to the premium version while ads are shown
    		if((!key.equalsIgnoreCase("pref_key_locked") && !suffix.contains("_free") && !suffix.contains("_locked")) || !isAdsEnabled()){
    			if(key.equalsIgnoreCase("pref_ads_preferences")){
    				if(showAdsPrefs)
    					adsHelper.show();
    			}
    			else if(key.equalsIgnoreCase("visitus")){
    				actionVisitUs(null);
    			}
    			else if(moreAppsManager==null || !moreAppsManager.containsProduct(key)){
    				boolean launched=false;
    				for(int index=0;index<screens.length;index++){
    					if(screens[index].keyName!=null && key.equals(screens[index].keyName)){
    						Intent intent=new Intent(this,getClass());
    						intent.setAction(screens[index].screenType.name());
    						startActivity(intent);
    						launched=true;
    						break;
    					}
    				}
    				if(!launched)
    					onUnhandledPreference(key);
    			}
    			else{
    				// Product keys open that app's link for the current store destination.
    				PreviewNavigator.Destination destination=PreviewNavigator.destination;
    				PreviewNavigator.open(this,destination,moreAppsManager.getLinkFor(destination,key),moreAppsManager.getReferralUrl());
    			}
    		}
    		else{
    			actionPremium(null);
    		}
    	}
    	return super.onPreferenceTreeClick(preferenceScreen, preference);
    }
    
    
    /**
     * Fallback when the in-app review flow is not available
     */
    void showLocalRate(){
		// Fallback used whenever the in-app review flow is unavailable, fails or returns too
		// quickly.
		System.out.println("rate:showLocalRateDialog");
    }
    
    /**
     * WAITING is idle. LAUCHING is set once ReviewInfo arrives and the flow starts. LAUNCHED is
     * set by onPause if the activity was left meanwhile, which is taken as a sign the review UI
     * appeared. Completion returns the state to WAITING.
     */
    enum ReviewState{WAITING,LAUCHING,LAUNCHED,COMPLETED}

    ReviewState rateState=ReviewState.WAITING;
    /**
     * elapsedRealtime when the launch started; the completion listener measures the flow's
     * duration from it.
     */
    long lastRateRequestTime;
    
    //This provider notifies if the dialog has been triggered but does not notify if the dialog has been closed or the user actually rated the app
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
    void showRateDialog(){
    	System.out.println("rate:showRateDialog");
    	 // The in-app review is requested only on Lollipop and later; older versions use the local
    	 // fallback.
    	 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
    		 ReviewManager manager = ReviewManagerFactory.create(this);
    	 
			//listen for result
    		Task<ReviewInfo> request = manager.requestReviewFlow();

    		request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
				@Override
				public void onComplete(Task<ReviewInfo> task) {
					//we got the ReviewInfo object
					if (task.isSuccessful()) {
						// The state is set before launching so onPause can move it to LAUNCHED.
						rateState=ReviewState.LAUCHING;
						lastRateRequestTime=SystemClock.elapsedRealtime();
						
						ReviewInfo info = task.getResult();
						Task<Void> flow = manager.launchReviewFlow(SettingsActivity.this, info);//flow
						flow.addOnFailureListener(new OnFailureListener() {
							@Override
							public void onFailure(Exception e1) {
								// On failure the state is reset before the fallback runs.
								rateState=ReviewState.WAITING;
								showLocalRate();
							}
						});
						flow.addOnCompleteListener(new OnCompleteListener<Void>() {

							@Override
							public void onComplete(Task<Void> task) {
								// If the activity was paused and over 1000 ms passed, the review
								// UI is assumed to have shown; a faster completion, paused or not,
								// triggers the fallback. Example: LAUNCHED after 2500 ms only
								// marks; LAUCHING after 300 ms shows the fallback.
								// markRatePrompted runs in every case, so the prompt is not
								// repeated.
								long timeDifference=SystemClock.elapsedRealtime()-lastRateRequestTime;
								System.out.println("rate:addOnCompleteListener:"+timeDifference+" "+rateState);
								if(rateState==ReviewState.LAUNCHED){
									if(timeDifference>1000)
										markRatePrompted();
									else
										showLocalRate();
								}
								else if(timeDifference<1000){
									showLocalRate();
								}
								markRatePrompted();
								rateState=ReviewState.WAITING;
							}
						});
						flow.addOnFailureListener(new OnFailureListener() {
							@Override
							public void onFailure(Exception e1) {
								showLocalRate();
							}
						});
					}
					else {
						showLocalRate();
					}
				}
			});
		}
    	 else{
     		showLocalRate();
    	 }
    }


	/**
	 * Mark the user so the rate dialog is not presented to it again
	 */
	public void markRatePrompted(){
		// commit writes synchronously; onResume reads this flag before offering the rate dialog
		// again.
		SharedPreferences.Editor editor=prefs.edit();
		editor.putBoolean("nosomore", true);
		editor.commit();
	}

    /**
     * Create menu
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	// On a TV no options menu is inflated, and the superclass decides.
    	UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
		  if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
		 // running on a TV!
			  return super.onCreateOptionsMenu(menu);
		  }
    	MenuInflater inflater = getMenuInflater();
    	inflater.inflate(R.menu.settings_menu, menu);
        return true;
    }
    
    /**
     * Handles the Up, support and share menu items
     */
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item){
    	int itemId=item.getItemId();
    	// Each sub-screen is its own activity instance, so Up finishes this one when the
    	// superclass does not handle it.
    	if(itemId==android.R.id.home){
    		if(!super.onMenuItemSelected(featureId, item))
    			finish();
    	}
    	else if(itemId==R.id.menu_support){
    		actionSupport(null);
    	}
    	else if(itemId==R.id.menu_share){
    		actionShare(null);
    	}
    	else{
    		return super.onMenuItemSelected(featureId, item);
    	}
    	return true;
    }
    
    @Override
    protected void onDestroy() {
    	// The ad manager is paused when ads are enabled or were removed during this session.
    	if(isAdsEnabled() || adsRemoved){
    		adManager.pause();
    	}
    	
     	try{
	        if(iapManager!=null)
	            iapManager.connect();
	    	iapManager=null;
     	}
     	catch(Exception ex){
     		
     	}
    	super.onDestroy();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
    	//The review flow was started before leaving the screen
		if(rateState==ReviewState.LAUCHING){
			// Leaving the screen while the review flow is launching marks it as shown for the
			// completion listener.
			rateState=ReviewState.LAUNCHED;
		}
    	// Setting paused stops refreshConsentState; the listener removal pairs with the
    	// registration in onResume.
    	paused=true;
    	
    	if(isAdsEnabled()){
    		// While ads are enabled, ad loading is triggered on pause.
    		adManager.load();
    	}
    	
    	getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * Re-evaluates the purchase state and swaps the locked and unlocked preferences when it changed
     */
    void refreshConsentState(){
    	// Runs only while resumed. When isSupported() differs from adsRemoved, both group sets are
    	// removed and then the matching set is re-added, so no entry is duplicated. Example:
    	// adsRemoved false and isSupported true removes both sets, adds unlockedGroups and hides
    	// the promo, ads, purchase and about containers.
    	if(paused)
    		return;
    	boolean purchased=iapManager.isSupported();
    	if(purchased!=adsRemoved){
    		adsRemoved=purchased;
    		System.out.println("removePreferences:cambio detectado");
    		removePreferences(unlockedGroups);
    		removePreferences(lockedGroups);
    		LinearLayout promoContainer=(LinearLayout)findViewById(R.id.promo_container);
    		LinearLayout adsContainer=(LinearLayout)findViewById(R.id.ads_container);
    		LinearLayout purchaseContainer=(LinearLayout)findViewById(R.id.purchase_container);
    		LinearLayout aboutContainer=(LinearLayout)findViewById(R.id.about_container);
    		if(adsRemoved){
    			addPreferences(unlockedGroups);
    			promoContainer.setVisibility(View.GONE);
    			if(!paused){
    				adManager.load();
    			}
    			adsContainer.setVisibility(View.GONE);
    			purchaseContainer.setVisibility(View.GONE);
    			aboutContainer.setVisibility(View.GONE);
    		}
    		else{
    			addPreferences(lockedGroups);
    			promoContainer.setVisibility(View.VISIBLE);
    			if(!paused){
    				adManager.destroy();
    				adManager.reset();
    			}
    			aboutContainer.setVisibility(View.VISIBLE);
    		}
    		try{
    			SharedPreferences.Editor editor=prefs.edit();
    			// Each detected change increments the stored counter, starting from 0, so 2
    			// becomes 3.
    			int counterKey=R.string.purchase_change_count_key;
    			editor.putInt(getString(counterKey), prefs.getInt(getString(counterKey), 0)+1);
    			editor.commit();
    		}
    		catch(Exception ex){
    			
    		}
    	}
    }
    
	@Override
    protected void onResume() {
        super.onResume();
        // paused must be cleared before refreshConsentState, which returns early while it is set.
        paused=false;
        
        tracker.track(this.getClass().getSimpleName(), "noparams");
        if(isAdsEnabled()){
        	adManager.reset();
        }
        refreshConsentState();
        
        boolean allowMore=true;//Block simultaneous dialogs

        //Must be active as wallpaper to be allowed to show the dialog
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
        // The rate prompt is considered only when this package is the active live wallpaper; it
        // also needs RateHelper's conditions and the suppression flag to be unset. Main-screen
        // visits are reported only in that case.
        WallpaperInfo wallpaperInfo = wallpaperManager.getWallpaperInfo();
        String packageName = getPackageName();
        if(wallpaperInfo != null && wallpaperInfo.getPackageName().equals(packageName) && android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
			System.out.println("rate "+RateHelper.canShowRate()+" "+RateHelper.isRateDue());
        	if(RateHelper.canShowRate() && RateHelper.isRateDue() && !prefs.getBoolean("nosomore",false)){
        		showRateDialog();
        		allowMore=false;
        	}
        	
        	if(currentScreen==screens[0].screenType)
        		RateHelper.onMainScreenShown();
        }
        
        // allowMore is false after the rate dialog is shown, so moreAppsManager is told not to
        // open another dialog.
        if(isAdsEnabled() && moreAppsManager!=null){
        	moreAppsManager.refresh(allowMore);
        }

    	// Registered on every resume and removed in onPause, so changes are observed only while
    	// visible.
    	getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

    	// The scroll is posted 100 ms later so the list exists and is laid out; the flag is
    	// cleared so it happens once.
    	if(scrollPending){
			scrollPending=false;
			new Handler().postDelayed(new Runnable() {
        		public void run() {
    				getListView().setSelection(scrollPosition);
        		}
    		}, 100);
    	}
    	
        int i=0;
        for(;i<dynamicItems.size();i++){
        	if(currentScreen==dynamicItems.get(i).screenType){
        		// The condition reduces to !hidden || !isAdsEnabled(): hidden entries are
        		// refreshed only while ads are off.
        		if(!dynamicItems.get(i).hidden || (dynamicItems.get(i).hidden && !isAdsEnabled())){
	        		updateItemSummary(dynamicItems.get(i));
        	
	        	}
        	}
        }
    }

	/**
	 * Hook for clicked keys that matched no screen or product; the default does nothing.
	 */
	public void onUnhandledPreference(String key){
    	
    }
    
    public void updateItemSummary(PrefEntry currentEntry){    	
		// For versionName "1.2" the summary becomes "( v1.2 )".
		if(currentEntry.key.equals(getString(R.string.version_key))){
			try{
				String version = getPackageManager().getPackageInfo(getPackageName(), 0 ).versionName;
				currentEntry.preference.setSummary("( v"+version+" )");
			}
			catch(Exception ex){
				
			}
		}
		else if(currentEntry.key.equals(getString(R.string.ads_preferences_key))){
			try{
				// The summary reads as relevant only when consent was collected and personalised
				// ads are on (default true); keys other than version and ads keep their summary.
				String summary="Showing less relevant Ads";
				if(prefs.getBoolean("pref_adconsentcollected", false) && prefs.getBoolean("pref_adpersonal", true))
					summary="Showing relevant Ads";
				currentEntry.preference.setSummary(summary);
			}
			catch(Exception ex){
				
			}
		}
    }
    
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only visible entries of the current screen whose key equals the changed key and whose
        // preference was resolved are refreshed; the version entry, with visible=false, is never
        // refreshed here.
        for(int index=0;index<dynamicItems.size();index++){
        	if(currentScreen==dynamicItems.get(index).screenType){
            	if(dynamicItems.get(index).visible && key.equals(dynamicItems.get(index).key)){
            		 if(dynamicItems.get(index).preference!=null && dynamicItems.get(index).key!=null){
            			 updateItemSummary(dynamicItems.get(index));
            		 }
            	}
        	}
        }
	}
	
	protected void setListSummary(String keyName,int summaryMapId,int valuesMapId){
		// The default comes from a string resource named keyName + "_defaultvalue", which must
		// exist.
		int defaultValueID = getResources().getIdentifier(keyName+"_defaultvalue", "string", getPackageName());

		String[]summary=ResourceArrays.getStringArray(this, summaryMapId);
	    String[]values=ResourceArrays.getStringArray(this, valuesMapId);
    	int index=0;
    	
		String keyValue = prefs.getString (keyName, getString(defaultValueID));
        // The stored value's position in values selects the summary at the same position; for
        // values {"a","b","c"} and stored "c", summary[2] is used. An unmatched value falls back
        // to index 0, so summary needs at least as many entries as values.
        for(int i=0;i<values.length;i++){
        	if(values[i].equals(keyValue)){
        		index=i;
        		break;
        	}
        }
        findPreference(keyName).setSummary(summary[index]);
	}
	
	/**
	 * One hiding rule: screenType is the screen it applies to, key a single root preference,
	 * enabled the ads state in which the items stay, categoryKey a category and values its child
	 * keys.
	 */
	public class VisibilityRule{
		Enum<?> screenType;
		String key;
		boolean enabled;
		String categoryKey;
		String[] values;
	}
	
    /**
     * screenType's name doubles as the intent action, xmlRes is the layout loaded, keyName is the
     * preference key that opens this screen from another one (null means none does), and targets
     * are the scroll and click actions for that screen.
     */
    public class ScreenConfig {
		public Enum<?> screenType;
		public int xmlRes;
		public ClickTarget[] targets;
		public String keyName;

		public ScreenConfig(Enum<?> _screenType, int _xmlRes, String _keyName, ClickTarget... _targets) {
    		screenType = _screenType;
    		xmlRes = _xmlRes;
    		targets=_targets;
    		keyName=_keyName;
    	}

    	/**
    	 * Convenience form for screens that no preference key opens.
    	 */
    	public ScreenConfig(Enum<?> _screenType, int _xmlRes, ClickTarget... _targets) {
    		this(_screenType,_xmlRes,null,_targets);
    	}
    }
    
    /**
     * screenType's name is the boolean extra that selects this target, start is the list position
     * scrolled to, and clickPosition is the row to tap, with a negative value meaning no tap.
     */
    public class ClickTarget {
		public Enum<?> screenType;
		public int start;
		public int clickPosition;
    }
}
