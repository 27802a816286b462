package app.preferences;

import android.content.Context;
import android.preference.PreferenceCategory;

import app.prefs.ui.BaseActivity;
import com.norlano.lw.santami.hd.gle.R;

import com.norlano.ui.preferences.Icon;

import java.util.HashMap;

/**
 * Catalog of promoted apps with the rotation that picks which one the welcome screen or the
 * settings promo category shows. It also builds the campaign referrer string.
 */
public class IconPreferences {

    /**
     * One entry per AppType, since it is the map key. A key of -1 marks a full edition with no
     * preference of its own, which loadIcons skips. Several types share store packages, e.g.
     * NEW_YEAR and HAPPY_NEW_YEAR. Where a store slot holds a web address instead of a package,
     * link getters return it unchanged.
     */
    public HashMap<AppType, AppEntry> products = new HashMap<AppType, AppEntry>() {

        {
            put(AppType.FIREWORKS, new AppEntry(R.string.fireworks_key, R.string.fireworks_title, R.string.fireworks_description,R.drawable.ic_launcher_les,
                    "com.norlano.lw.newyears.lite",
                    "com.norlano.lw.newyears.lite.amz") );
            put(AppType.CHRISTMAS_COUNTDOWN, new AppEntry(R.string.christmas_countdown_key, R.string.christmas_countdown_title, R.string.christmas_countdown_description,
                    R.drawable.ic_launcher_clockdown,
                    "com.norlano.lw.clockdown.lite.gle",
                    "com.norlano.lw.clockdown.lite.gle"));
            put(AppType.CHRISTMAS_SANTA, new AppEntry(R.string.christmas_santa_key, R.string.christmas_santa_title, R.string.christmas_santa_description,
                    R.drawable.ic_launcher_santami,
                    "com.norlano.lw.santami.lite.gle",
                    "com.norlano.lw.santami.lite.amz"));
            put(AppType.XMAS_3D_TREE, new AppEntry(R.string.xmas_3d_tree_key, R.string.xmas_3d_tree_title, R.string.xmas_3d_tree_description,
                    R.drawable.ic_launcher_xmas_tree,
                    "com.norlano.lw.xmastree.lite",
                    "com.norlano.lw.xmastree.lite"));

            put(AppType.NEW_YEAR_COUNTDOWN, new AppEntry(R.string.new_year_countdown_key, R.string.new_year_countdown_title, R.string.new_year_countdown_description,
                    R.drawable.ic_launcher_casio,
                    "com.norlano.lw.newyearscountdown.free",
                    "com.norlano.lw.newyearscountdown.free"));
            put(AppType.HEARTS, new AppEntry(R.string.hearts_key,R.string.hearts_title, R.string.hearts_description,
                    R.drawable.ic_launcher_hearts,
                    "com.norlano.lw.valentines.gle.lite",
                    "com.norlano.lw.valentines.amz.lite"));
            put(AppType.NEW_YEAR_COUNTDOWN_SNOW, new AppEntry(R.string.new_year_countdown_snow_key,R.string.new_year_countdown_snow_title, R.string.new_year_countdown_snow_description,
                    R.drawable.ic_launcher_new_year_countdown_snow,
                    "com.norlano.lw.clockdown.lite.gle",
                    "com.norlano.lw.clockdown.lite.gle"));
            put(AppType.FLOWERS, new AppEntry(R.string.flowers_key,R.string.flowers_title, R.string.flowers_description,
                    R.drawable.ic_launcher_flowers,
                    "com.norlano.lw.flowers",
                    "http://www.promo-apps.example/apps/Flowers"));
            put(AppType.SOLAR_CLOCK, new AppEntry(R.string.solar_clock_key,R.string.solar_clock_title, R.string.solar_clock_description,
                    R.drawable.ic_launcher_solarclock,
                    "com.norlano.utility.solarclock.gle",
                    "http://www.promo-apps.example/apps/Solar_Clock_Circadian_Rhythm"));

            put(AppType.CHRISTMAS_COUNTDOWN_FULL, new AppEntry(-1,R.string.christmas_countdown_full_title, R.string.christmas_countdown_full_description,
                    R.drawable.ic_launcher_christmas_countdown_full,
                    "com.norlano.lw.christmascountdown.gle",
                    "com.norlano.lw.christmascountdown.gle"));
            put(AppType.CHRISTMAS_SANTA_FULL, new AppEntry(-1,R.string.christmas_santa_full_title, R.string.christmas_santa_full_description,
                    R.drawable.ic_launcher_santami,
                    "com.norlano.lw.santami.hd.gle",
                    "com.norlano.lw.santami.hd.amz"));
            put(AppType.XMAS_3D_TREE_FULL, new AppEntry(-1,R.string.xmas_3d_tree_full_title, R.string.xmas_3d_tree_full_description,
                    R.drawable.ic_launcher_xmas_tree,
                    "com.norlano.lw.xmastree",
                    "com.norlano.lw.xmastree"));

            put(AppType.NEW_YEAR_COUNTDOWN_FULL, new AppEntry(-1,R.string.new_year_countdown_full_title, R.string.new_year_countdown_full_description,
                    R.drawable.ic_launcher_new_year_countdown_full,
                    "com.norlano.lw.newyearscountdown.full",
                    "com.norlano.lw.newyearscountdown.full"));
            put(AppType.HEARTS_FULL, new AppEntry(-1,R.string.hearts_full_title, R.string.hearts_full_description,
                    R.drawable.ic_launcher_hearts,
                    "com.norlano.lw.valentines.gle",
                    "com.norlano.lw.valentines.amz"));
            put(AppType.NEW_YEAR_COUNTDOWN_SNOW_FULL, new AppEntry(-1,R.string.new_year_countdown_snow_full_title, R.string.new_year_countdown_snow_full_description,
                    R.drawable.ic_launcher_clockdown_xmas_snow,
                    "com.norlano.lw.christmascountdown.gle",
                    "com.norlano.lw.christmascountdown.gle"));
            put(AppType.WEATHER_CLOCK, new AppEntry(R.string.weather_clock_key, R.string.weather_clock_title, R.string.weather_clock_description,
                    R.drawable.ic_launcher_weather_clock,
                    "com.norlano.lw.clockdown.gle",
                    "com.norlano.lw.clockdown.amz",
                    false));
            put(AppType.DEPTH_BEAM, new AppEntry(R.string.depth_beam_key, R.string.depth_beam_title, R.string.depth_beam_description,
                    R.drawable.ic_launcher_s3,
                    "com.norlano.lw.depthbeam",
                    "com.norlano.lw.depthbeam.amz"));

            put(AppType.SPARKS,new AppEntry(R.string.sparks_key, R.string.sparks_title, R.string.sparks_description,
                    R.drawable.ic_launcher_dots,
                    "com.norlano.lw.nexus4dots",
                    "http://www.promo-apps.example/apps/Sparks"));

            put(AppType.NATURE_TREE_FULL,new AppEntry(-1,R.string.nature_tree_full_title, R.string.nature_tree_full_description,
                    R.drawable.ic_launcher_musictree,
                    "com.norlano.lw.naturemagictree.full",
                    "http://www.promo-apps.example/apps/Nature_Tree"));
            put(AppType.NATURE_TREE, new AppEntry(R.string.nature_tree_key,R.string.nature_tree_title, R.string.nature_tree_description,
                    R.drawable.ic_launcher_nature_tree,
                    "com.norlano.lw.naturemagictree.free",
                    "http://www.promo-apps.example/apps/Nature_Tree"));
            put(AppType.HALLOWEEN_LIGHTS_FULL, new AppEntry(-1,R.string.halloween_lights_full_title, R.string.halloween_lights_full_description,
                    R.drawable.ic_launcher_halloweenworlds_iii,
                    "com.norlano.livewallpaper.halloweenworldii",
                    "com.norlano.livewallpaper.halloweenworldii"));

            put(AppType.HALLOWEEN_LIGHTS, new AppEntry(R.string.halloween_lights_key,R.string.halloween_lights_title, R.string.halloween_lights_description,
                    R.drawable.ic_launcher_halloween_lights,
                    "com.norlano.livewallpaper.trial.halloweenworldii",
                    "http://www.promo-apps.example/apps/Halloween_Lights"));

            put(AppType.LTTLE_WITCH_FULL, new AppEntry(-1,R.string.little_witch_full_title, R.string.little_witch_full_description,
                    R.drawable.ic_launcher_gle_webm_halloween_fly,
                    "com.norlano.lw.halloweenfly.gle",
                    "com.norlano.lw.halloweenfly.amz"));
            put(AppType.LTTLE_WITCH, new AppEntry(R.string.little_witch_key,R.string.little_witch_title, R.string.little_witch_description,
                    R.drawable.ic_launcher_gle_webm_halloween_fly,
                    "com.norlano.lw.halloweenfly.lite.gle",
                    "http://www.promo-apps.example/apps/Halloween_Fly"));
            put(AppType.HALLOWEEN_WORLD, new AppEntry(R.string.halloween_world_key,R.string.halloween_world_title, R.string.halloween_world_description,
                    R.drawable.ic_launcher_halloweenworlds_ii,
                    "com.norlano.livewallpaper.halloweenworlds",
                    "com.norlano.livewallpaper.halloweenworlds",
                    false));

            put(AppType.ZOMBIE_DARE, new AppEntry(R.string.zombie_dare_key,R.string.zombie_dare_title, R.string.zombie_dare_description,
                    R.drawable.ic_launcher_halloweenminigames,
                    "com.norlano.game.halloweenminigames",
                    "http://www.promo-apps.example/apps/Zombie_Dare"));
            put(AppType.HALLOWEEN_GREETING_CARDS, new AppEntry(R.string.halloween_greeting_cards_key,R.string.halloween_greeting_cards_title, R.string.halloween_greeting_cards_description,
                    R.drawable.ic_launcher_halloween_greeting,
                    "com.norlano.ecards.halloweenworlds",
                    "com.norlano.ecards.halloweenworlds"));


            put(AppType.CHRISTMAS_TIME_FULL, new AppEntry(-1,R.string.christmas_time_full_title, R.string.christmas_time_full_description,
                    R.drawable.ic_launcher_christmassymbols,
                    "com.norlano.lw.christmassymbols.full",
                    "http://www.promo-apps.example/apps/Christmas_time"));
            put(AppType.CHRISTMAS_TIME, new AppEntry(R.string.christmas_time_key,R.string.christmas_time_title, R.string.christmas_time_description,
                    R.drawable.ic_launcher_christmas_time,
                    "com.norlano.lw.christmassymbols.free",
                    "http://www.promo-apps.example/apps/Christmas_time"));
            put(AppType.NEW_YEAR_FIREWORKS, new AppEntry(R.string.new_year_fireworks_key,R.string.new_year_fireworks_title, R.string.new_year_fireworks_description,
                    R.drawable.ic_launcher_new_year_fireworks,
                    "com.norlano.lw.newyears.lite",
                    "com.norlano.lw.newyears.lite.amz"));
            // Uses the same key string as NEW_YEAR_COUNTDOWN_SNOW, so both entries resolve to the
            // same preference and match the same key.
            put(AppType.NEW_YEAR_SNOW, new AppEntry(R.string.new_year_countdown_snow_key,R.string.new_year_snow_title, R.string.new_year_snow_description,
                    R.drawable.ic_launcher_new_year_snow,
                    "com.norlano.lw.clockdown.lite.gle",
                    "com.norlano.lw.clockdown.lite.gle"));
            put(AppType.NEW_YEAR_SNOW_FULL, new AppEntry(-1,R.string.new_year_snow_full_title,  R.string.new_year_snow_full_description,
                    R.drawable.ic_launcher_new_year_snow_full,
                    "com.norlano.lw.christmascountdown.gle",
                    "com.norlano.lw.christmascountdown.gle"));
            put(AppType.NEW_YEAR, new AppEntry(R.string.new_year_key,R.string.new_year_title, R.string.new_year_description,
                    R.drawable.ic_launcher_new_year,
                    "com.norlano.lw.newyearscountdown.free",
                    "com.norlano.lw.newyearscountdown.free"));
            put(AppType.NEW_YEAR_FULL, new AppEntry(-1,R.string.new_year_full_title, R.string.new_year_full_description,
                    R.drawable.ic_launcher_new_year_full,
                    "com.norlano.lw.newyearscountdown.full",
                    "com.norlano.lw.newyearscountdown.full"));
            put(AppType.PLUMINTUS,new AppEntry(R.string.plumintus_key,R.string.plumintus_title, R.string.plumintus_description,
                    R.drawable.ic_launcher_pluminstus,
                    "com.norlano.games.plumintus",
                    "http://www.promo-apps.example/apps/Plumintus"));

            put(AppType.HAPPY_NEW_YEAR, new AppEntry(R.string.happy_new_year_key,R.string.happy_new_year_title, R.string.happy_new_year_description,
                    R.drawable.ic_launcher_happy_new_year,
                    "com.norlano.lw.newyearscountdown.free",
                    "com.norlano.lw.newyearscountdown.free"));
            put(AppType.HAPPY_NEW_YEAR_FULL, new AppEntry(-1,R.string.happy_new_year_full_title, R.string.happy_new_year_full_description,
                    R.drawable.ic_launcher_happy_new_year_full,
                    "com.norlano.lw.newyearscountdown.full",
                    "com.norlano.lw.newyearscountdown.full"));

            put(AppType.VALENTINESDAY, new AppEntry(R.string.valentines_day_key,R.string.valentines_day_title, R.string.hearts_description,
                    R.drawable.ic_launcher_hearts,
                    "com.norlano.lw.valentines.gle.lite",
                    "com.norlano.lw.valentines.amz.lite"));
            put(AppType.VALENTINESDAY_FULL,new AppEntry(-1,R.string.valentines_day_full_title, R.string.hearts_full_description,
                    R.drawable.ic_launcher_hearts,
                    "com.norlano.lw.valentines.gle",
                    "com.norlano.lw.valentines.amz"));
        }
    };

    /**
     * Index into primaryProducts of the app now shown. refresh and getNextLink set it.
     */
    int currentIndex;
    int secondaryIndex;

    /**
     * Sized to the entries with a key. Slots past the last preference found stay null.
     */
    Icon[] icons;

    Context context;
    /**
     * Set only by the settings constructor.
     */
    BaseActivity activity;

    public AppEntry[] primaryProducts;
    public AppEntry[] secondaryProducts;

    /**
     * Static, so the rotation is shared by every instance and carries over between screens for the
     * life of the process.
     */
    static int rotationCounter = 0;
    static int pageIndex = 0;

    /**
     * Either "welcome" or "settings". It becomes the utm_campaign value.
     */
    String source;

    String referrer = "";

    /**
     * Welcome-screen setup. products and packageSuffix are already initialised here, since field
     * initialisers run before the constructor body. activity stays null, so refresh,
     * containsProduct, getLinkFor and loadIcons need the other constructor.
     */
    public IconPreferences(Context base, AppType[] primaryList) {
        this.context = base;
        source = "welcome";
        initPackageSuffix(base);
        currentIndex = 0;

        // Every AppType has an entry, so no slot is null unless a new type is added without a put
        // above.
        primaryProducts = new AppEntry[primaryList.length];
        for (int i = 0; i < primaryList.length; i++) {
            primaryProducts[i] = products.get(primaryList[i]);
        }
    }

    /**
     * Settings setup. Either list may be null. A null primary list leaves primaryProducts null,
     * and the rotation and getters index into it.
     */
    public IconPreferences(BaseActivity ui, AppType[] primaryList, AppType[] secondaryList) {
        this.activity = ui;
        context = ui;
        source = "settings";


        initPackageSuffix(ui);

        if (primaryList != null) {
            primaryProducts = new AppEntry[primaryList.length];
            for (int i = 0; i < primaryList.length; i++) {
                primaryProducts[i] = products.get(primaryList[i]);
            }
        }

        if (secondaryList != null) {
            secondaryProducts = new AppEntry[secondaryList.length];
            for (int i = 0; i < secondaryList.length; i++) {
                secondaryProducts[i] = products.get(secondaryList[i]);
            }
        }
    }

    // Shows one primary and one secondary app in the category; without cycling it steps back one page first.
    public void refresh(boolean cycle) {
        PreferenceCategory category = (PreferenceCategory) activity.findPreference(activity.getResources().getString(R.string.promo_category_key));
        if (category == null)
            return;
        // pageIndex is incremented after each display, so stepping back one redraws the same page.
        // After showing page 2 it is 3, and refresh(false) makes it 2 again. It is clamped at 0.
        if (!cycle)
            if (--pageIndex < 0)
                pageIndex = 0;
        // Failures are swallowed so the category is still repopulated.
        try {
            category.removeAll();
        } catch (Exception e) {
        }
        // With pageIndex 7, 3 primary apps give index 1 and 2 secondary apps give index 1. An
        // empty list makes the modulo throw ArithmeticException.
        currentIndex = pageIndex % primaryProducts.length;
        try {
            // icon stays null until loadIcons binds it. Add failures are ignored so the secondary
            // app is still tried.
            category.addPreference(primaryProducts[currentIndex].icon);
        } catch (Exception e) {
        }
        if (secondaryProducts != null) {
            secondaryIndex = pageIndex % secondaryProducts.length;
            try {
                category.addPreference(secondaryProducts[secondaryIndex].icon);
            } catch (Exception e) {
            }
        }
        pageIndex++;
    }

    /**
     * Compares key with each entry's preference-key string, primary list first. getString throws
     * for entries whose key is -1.
     */
    public boolean containsProduct(String key) {

        boolean found = false;

        for (int i = 0; i < primaryProducts.length; i++) {
            if (key.equals(activity.getResources().getString(primaryProducts[i].nameResId))) {
                return true;
            }
        }

        if (!found && secondaryProducts != null)
            for (int i = 0; i < secondaryProducts.length; i++) {
                if (key.equals(activity.getResources().getString(secondaryProducts[i].nameResId))) {
                    return true;
                }
            }
        return found;
    }

    /**
     * Store data for one app. Inner class, so each entry holds a reference to its IconPreferences.
     */
    public class AppEntry {
        public int nameResId;
        public int titleResId;
        public int descResId;
        public int iconResId;
        public String googlePackage;
        public String amazonPackage;

        public Icon icon;

        /**
         * Defaults the free flag to true.
         */
        public AppEntry(int name, int titleId, int descId, int iconId, String google, String amazon) {
            this(name, titleId, descId, iconId, google, amazon, true);
        }

        public AppEntry(int name, int titleId, int descId, int iconId, String google, String amazon, boolean free) {
            nameResId = name;
            titleResId = titleId;
            descResId = descId;
            iconResId = iconId;
            googlePackage = google;
            amazonPackage = amazon;
        }
    }

    /**
     * Each value must have an entry in products, or the constructors store null and later lookups
     * throw NullPointerException.
     */
    public enum AppType {
        FIREWORKS,
        CHRISTMAS_COUNTDOWN,
        CHRISTMAS_SANTA,
        XMAS_3D_TREE,
        NEW_YEAR_COUNTDOWN,
        HEARTS,
        NEW_YEAR_COUNTDOWN_SNOW,
        NATURE_TREE,
        WEATHER_CLOCK,
        DEPTH_BEAM,
        SPARKS,
        HALLOWEEN_LIGHTS,
        LTTLE_WITCH,
        ZOMBIE_DARE,
        HALLOWEEN_GREETING_CARDS,
        CHRISTMAS_TIME,
        NEW_YEAR_FIREWORKS,
        NEW_YEAR_SNOW,
        NEW_YEAR,
        HAPPY_NEW_YEAR,
        VALENTINESDAY,
        SOLAR_CLOCK,
        FLOWERS,
        PLUMINTUS,
        CHRISTMAS_COUNTDOWN_FULL,
        CHRISTMAS_SANTA_FULL,
        XMAS_3D_TREE_FULL,
        NEW_YEAR_COUNTDOWN_FULL,
        HEARTS_FULL,
        NEW_YEAR_COUNTDOWN_SNOW_FULL,
        NATURE_TREE_FULL,
        HALLOWEEN_LIGHTS_FULL,
        LTTLE_WITCH_FULL,
        HALLOWEEN_WORLD,
        CHRISTMAS_TIME_FULL,
        NEW_YEAR_SNOW_FULL,
        NEW_YEAR_FULL,
        HAPPY_NEW_YEAR_FULL,
        VALENTINESDAY_FULL

    }

    /**
     * Reflects the last refresh or getNextLink. It starts at 0.
     */
    public int getCurrentIconRes() {
        return primaryProducts[currentIndex].iconResId;
    }

    // Returns the store link of the current app and advances to the next one.
    public String getNextLink(PreviewNavigator.Destination dest) {

        // Captured before advancing, so the link returned belongs to the app just shown.
        int iconIndex = currentIndex;
        rotationCounter++;
        // With 3 apps, a counter of 4 makes index 1 current next. The counter is static, so other
        // instances also advance it.
        currentIndex = rotationCounter % primaryProducts.length;

        // Any destination other than AMAZON gets the Google Play package.
        if (dest == PreviewNavigator.Destination.AMAZON)
            return primaryProducts[iconIndex].amazonPackage;
        return primaryProducts[iconIndex].googlePackage;
    }

    public String getCurrentTitle() {
        return context.getResources().getString(primaryProducts[currentIndex].titleResId);
    }

    public String getCurrentDescription() {
        return context.getResources().getString(primaryProducts[currentIndex].descResId);
    }

    public String getReferralUrl() {
        return buildReferralUrl(source);
    }

    String packageSuffix = "";
    public void setPackageSuffix(String suffix){
        packageSuffix = suffix;
    }

    // Derives the campaign name from the package name, falling back to the app title.
    void initPackageSuffix(Context context) {

        // Leaves the suffix empty when there is no context.
        if (context == null)
            return;

        if (packageSuffix == "") {
            String[] lines = context.getPackageName().split("\\.");
            // Names with more than 4 parts join the parts from index 3 on, so "a.b.c.d.e" gives
            // "de". Shorter names take the last part, so "a.b.c.promo" gives "promo".
            if (lines.length > 4) {
                for (int i = 0; i < lines.length-3; i++) {
                    packageSuffix += lines[i + 3];
                }
            } else {
                if (lines.length > 0)
                    packageSuffix = lines[lines.length - 1];
                else
                    packageSuffix = context.getString(R.string.app_title).trim().replace(" ","").toLowerCase();
            }

            // Anything shorter than 5 characters is replaced by the app title, lowercased with
            // spaces removed, so "My App" gives "myapp".
            if (packageSuffix.length() < 5) {
                packageSuffix = context.getString(R.string.app_title).trim().replace(" ","").toLowerCase();
            }
        }
    }

    /**
     * Overwrites referrer on every call. The value starts with "&", so it is appended after an
     * existing query parameter. The referrer is percent-encoded because it sits inside a
     * parameter: with suffix "promo" and source "settings" it decodes to
     * utm_source=promoapps%20promo&utm_medium=banner&utm_campaign=settings. Suffix and source are
     * inserted without escaping.
     */
    public String buildReferralUrl(String source) {
        referrer = "&referrer=utm_source%3Dpromoapps%2520";
        referrer = referrer + packageSuffix + "%26utm_medium%3Dbanner%26utm_campaign%3D" + source;
        return referrer;
    }

    /**
     * Returns "" when no entry matches. A key present in both lists takes the primary entry.
     */
    public String getLinkFor(PreviewNavigator.Destination store, String key){

        boolean found = false;
        String link = "";

        for (int i = 0; i < primaryProducts.length; i++) {
            if (key.equals(activity.getResources().getString(primaryProducts[i].nameResId))) {
                link = (store == PreviewNavigator.Destination.AMAZON?primaryProducts[i].amazonPackage:primaryProducts[i].googlePackage);
                return link;
            }
        }

        if (!found && secondaryProducts != null)
            for (int i = 0; i < secondaryProducts.length; i++) {
                if (key.equals(activity.getResources().getString(secondaryProducts[i].nameResId))) {
                    link = (store == PreviewNavigator.Destination.AMAZON?secondaryProducts[i].amazonPackage:secondaryProducts[i].googlePackage);
                    return link;
                }
            }
        return link;
    }

    // Binds each listed app to its icon preference in the activity.
    public void loadIcons() {
        int iconpos = 0;
        // Two passes: the first counts the entries with a key to size the array, the second binds
        // them. The order follows HashMap iteration, not the order of the puts.
        Object[] entries = products.values().toArray();

        for (Object item : entries) {
            if (((AppEntry) item).nameResId != -1)
                iconpos++;
        }

        icons = new Icon[iconpos];

        iconpos = 0;

        for (Object item : entries) {
            try {
                AppEntry entry = (AppEntry) item;
                if (entry.nameResId != -1) {
                    // A preference that is not an Icon throws ClassCastException. It is caught, so
                    // the remaining entries are still bound.
                    icons[iconpos] = (Icon) activity.findPreference(activity.getResources().getString(entry.nameResId));
                    entry.icon = icons[iconpos];

                    // The position advances only when a preference is found, so a miss is
                    // overwritten by the next hit. The entry's icon is still set to null.
                    if (icons[iconpos] != null)
                        iconpos++;
                }
            } catch (Exception e) {
            }
        }
    }
}
