/*
 * Holds the app's remote configuration as Gson fills it from JSON: a top-level object with a
 * version, a segment id and five nested blocks, each a static bean whose fields start at their
 * defaults. Gson builds these objects through their implicit no-argument constructors, so the
 * field initializers run first and only keys present in the JSON overwrite them. isValid decides
 * on the version alone whether the whole object is usable. Callers then reach each block through
 * its getter, which replaces a null block with a fresh default one, so they never have to test a
 * block for null.
 */
package mobi.lorbevik.battery.config.jsonbean;

/**
 * The app's remote config (Gson target of app_config.json). Field names are the JSON keys; a key
 * that is absent keeps the default below, and no nested block is ever null.
 */
public class AppConfigBean implements BaseConfigBean {
    /**
     * Stays 0 when the JSON has no version key, so isValid rejects such an object; a negative
     * value is rejected the same way.
     */
    private int version;
    /**
     * Kept as a string with the default "0" when the key is absent; its getter returns it as
     * stored, without the null replacement the block getters do.
     */
    private String segment_id = "0";
    /**
     * Each block starts as a default instance, so an absent key still yields default values; only
     * an explicit JSON null sets the field to null, and the matching getter repairs that.
     */
    private IfShowBean ifShow = new IfShowBean();
    private DomainBean domain = new DomainBean();
    private DialogBean dialog = new DialogBean();
    private UpdateBean update = new UpdateBean();
    private ShowNotificationBean showNotification = new ShowNotificationBean();

    @Override
    public int getVersion() {
        return version;
    }

    /** A download without a version is not taken. */
    @Override
    public boolean isValid() {
        return version > 0;
    }

    public String getSegmentId() {
        return segment_id;
    }

    public IfShowBean getIfShow() {
        // Repair on read: a default block is created once and stored back, so later calls return
        // that same instance and not a new one each time.
        if (ifShow == null) ifShow = new IfShowBean();
        return ifShow;
    }

    public DomainBean getDomain() {
        if (domain == null) domain = new DomainBean();
        return domain;
    }

    public DialogBean getDialog() {
        if (dialog == null) dialog = new DialogBean();
        return dialog;
    }

    public UpdateBean getUpdate() {
        if (update == null) update = new UpdateBean();
        return update;
    }

    public ShowNotificationBean getShowNotification() {
        if (showNotification == null) showNotification = new ShowNotificationBean();
        return showNotification;
    }

    /** Which optional features the first-run guide offers. */
    public static class IfShowBean {
        /**
         * All four flags default to true, so a config that omits the block, or one of its keys,
         * keeps that feature offered.
         */
        private boolean fastCharge = true;
        private boolean autoClean = true;
        private boolean standbyGuardian = true;
        private boolean fastScan = true;

        public boolean isFastCharge() {
            return fastCharge;
        }

        public boolean isAutoClean() {
            return autoClean;
        }

        public boolean isStandbyGuardian() {
            return standbyGuardian;
        }

        public boolean isFastScan() {
            return fastScan;
        }
    }

    public static class DomainBean {
        /** Base address of the web pages (privacy). */
        private String misc = "";

        public String getMisc() {
            return misc;
        }
    }

    /** Caps of the permission prompt after a result: per day, and the attempts between shows. */
    public static class DialogBean {
        /**
         * Defaults to one prompt per day unless the config raises it.
         */
        private int oneday_max_times = 1;
        /**
         * Default gaps 1, 3 and 5; getInterval returns this array itself rather than a copy, so a
         * caller that writes into it changes the values held here.
         */
        private int[] interval = {1, 3, 5};

        public int getOneday_max_times() {
            return oneday_max_times;
        }

        public int[] getInterval() {
            return interval;
        }
    }

    public static class UpdateBean {
        /**
         * Empty by default, so an update address is present only when the config supplies one.
         */
        private String updateUrl = "";

        public String getUpdateUrl() {
            return updateUrl;
        }
    }

    /** Per push: priority, styles, auto-dismiss seconds (0 = none); daily caps by install age. */
    public static class ShowNotificationBean {
        /**
         * Priorities for pushes 1 to 13. All default to 1, and the getters pass any value from the
         * JSON through unchanged, with no range check.
         */
        private int push1_priority = 1;
        private int push2_priority = 1;
        private int push3_priority = 1;
        private int push4_priority = 1;
        private int push5_priority = 1;
        private int push6_priority = 1;
        private int push7_priority = 1;
        private int push8_priority = 1;
        private int push9_priority = 1;
        private int push10_priority = 1;
        private int push11_priority = 1;
        private int push12_priority = 1;
        private int push13_priority = 1;
        /**
         * UI and title styles exist only for pushes 1 to 8. They are held as bytes and each
         * defaults to 1.
         */
        private byte push1_ui_style = 1;
        private byte push1_title_style = 1;
        private byte push2_ui_style = 1;
        private byte push2_title_style = 1;
        private byte push3_ui_style = 1;
        private byte push3_title_style = 1;
        private byte push4_ui_style = 1;
        private byte push4_title_style = 1;
        private byte push5_ui_style = 1;
        private byte push5_title_style = 1;
        private byte push6_ui_style = 1;
        private byte push6_title_style = 1;
        private byte push7_ui_style = 1;
        private byte push7_title_style = 1;
        private byte push8_ui_style = 1;
        private byte push8_title_style = 1;
        /**
         * Content styles exist only for pushes 3, 4, 6, 7 and 8; the other pushes have no such key
         * here.
         */
        private byte push3_content_style = 1;
        private byte push4_content_style = 1;
        private byte push6_content_style = 1;
        private byte push7_content_style = 1;
        private byte push8_content_style = 1;
        /**
         * All thirteen times default to 0, so no push is dismissed automatically unless the config
         * sets a value for it.
         */
        private int push1_dismis_time = 0;
        private int push2_dismis_time = 0;
        private int push3_dismis_time = 0;
        private int push4_dismis_time = 0;
        private int push5_dismis_time = 0;
        private int push6_dismis_time = 0;
        private int push7_dismis_time = 0;
        private int push8_dismis_time = 0;
        private int push9_dismis_time = 0;
        private int push10_dismis_time = 0;
        private int push11_dismis_time = 0;
        private int push12_dismis_time = 0;
        private int push13_dismis_time = 0;
        /**
         * All four caps default to 2, so a band whose key is absent still allows two pushes per
         * day.
         */
        private int push_day1 = 2;
        private int push_day2_3 = 2;
        private int push_day4_7 = 2;
        private int push_day7_ = 2;

        public int getPush1_priority() {
            return push1_priority;
        }

        public int getPush2_priority() {
            return push2_priority;
        }

        public int getPush3_priority() {
            return push3_priority;
        }

        public int getPush4_priority() {
            return push4_priority;
        }

        public int getPush5_priority() {
            return push5_priority;
        }

        public int getPush6_priority() {
            return push6_priority;
        }

        public int getPush7_priority() {
            return push7_priority;
        }

        public int getPush8_priority() {
            return push8_priority;
        }

        public int getPush9_priority() {
            return push9_priority;
        }

        public int getPush10_priority() {
            return push10_priority;
        }

        public int getPush11_priority() {
            return push11_priority;
        }

        public int getPush12_priority() {
            return push12_priority;
        }

        public int getPush13_priority() {
            return push13_priority;
        }

        public byte getPush1_ui_style() {
            return push1_ui_style;
        }

        public byte getPush1_title_style() {
            return push1_title_style;
        }

        public byte getPush2_ui_style() {
            return push2_ui_style;
        }

        public byte getPush2_title_style() {
            return push2_title_style;
        }

        public byte getPush3_ui_style() {
            return push3_ui_style;
        }

        public byte getPush3_title_style() {
            return push3_title_style;
        }

        public byte getPush4_ui_style() {
            return push4_ui_style;
        }

        public byte getPush4_title_style() {
            return push4_title_style;
        }

        public byte getPush5_ui_style() {
            return push5_ui_style;
        }

        public byte getPush5_title_style() {
            return push5_title_style;
        }

        public byte getPush6_ui_style() {
            return push6_ui_style;
        }

        public byte getPush6_title_style() {
            return push6_title_style;
        }

        public byte getPush7_ui_style() {
            return push7_ui_style;
        }

        public byte getPush7_title_style() {
            return push7_title_style;
        }

        public byte getPush8_ui_style() {
            return push8_ui_style;
        }

        public byte getPush8_title_style() {
            return push8_title_style;
        }

        public byte getPush3_content_style() {
            return push3_content_style;
        }

        public byte getPush4_content_style() {
            return push4_content_style;
        }

        public byte getPush6_content_style() {
            return push6_content_style;
        }

        public byte getPush7_content_style() {
            return push7_content_style;
        }

        public byte getPush8_content_style() {
            return push8_content_style;
        }

        public int getPush1_dismis_time() {
            return push1_dismis_time;
        }

        public int getPush2_dismis_time() {
            return push2_dismis_time;
        }

        public int getPush3_dismis_time() {
            return push3_dismis_time;
        }

        public int getPush4_dismis_time() {
            return push4_dismis_time;
        }

        public int getPush5_dismis_time() {
            return push5_dismis_time;
        }

        public int getPush6_dismis_time() {
            return push6_dismis_time;
        }

        public int getPush7_dismis_time() {
            return push7_dismis_time;
        }

        public int getPush8_dismis_time() {
            return push8_dismis_time;
        }

        public int getPush9_dismis_time() {
            return push9_dismis_time;
        }

        public int getPush10_dismis_time() {
            return push10_dismis_time;
        }

        public int getPush11_dismis_time() {
            return push11_dismis_time;
        }

        public int getPush12_dismis_time() {
            return push12_dismis_time;
        }

        public int getPush13_dismis_time() {
            return push13_dismis_time;
        }

        public int getPush_day1() {
            return push_day1;
        }

        public int getPush_day2_3() {
            return push_day2_3;
        }

        public int getPush_day4_7() {
            return push_day4_7;
        }

        public int getPush_day7_() {
            return push_day7_;
        }
    }
}
