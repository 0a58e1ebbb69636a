/*
 * Holds the promote-ad config parsed from JSON by Gson: a version plus two placements, one for the
 * main activity and one for the result activity, each with an image URL, appGpUrl, app version
 * code, package name and ifshow flag. Both placements share one interface so callers can read them
 * alike. The config counts as valid only when version is above zero, which decides whether a
 * downloaded copy is kept.
 */
package mobi.lorbevik.battery.config.jsonbean;

public class AppPromoteAdBean implements BaseConfigBean{

    /**
     * Initialised so a missing JSON key still leaves a usable placement; Gson writes null here
     * only when the JSON holds an explicit null.
     */
    private MainActivityPlaceBean main_activity_place = new MainActivityPlaceBean();
    /**
     * Stays 0 when the JSON lacks it, which makes isValid false.
     */
    private int version;
    private ResultActivityPlaceBean result_activity_place = new ResultActivityPlaceBean();

    /**
     * Replaces a null placement with an empty one, so callers never get null from this getter.
     */
    public MainActivityPlaceBean getMain_activity_place() {
        if(main_activity_place==null)
            main_activity_place = new MainActivityPlaceBean();
        return main_activity_place;
    }

    public ResultActivityPlaceBean getResult_activity_place() {
        if(result_activity_place==null)
            result_activity_place=new ResultActivityPlaceBean();
        return result_activity_place;
    }

    @Override
    public int getVersion() {
        return version;
    }

    @Override
    public boolean isValid() {
        // Example: {"version":0} or no version key gives false, {"version":5} gives true.
        return version > 0;
    }

    @Override
    public String toString() {
        return "AppPromoteAdBean{" +
                "version=" + version +
                ", main_activity_place=" + main_activity_place.toString() +
                ", result_activity_place=" + result_activity_place.toString() +
                '}';
    }

    public static class MainActivityPlaceBean implements AppPromoteAdInfoImpl{
        /**
         * imageUrl :
         * appGpUrl :
         * appVersionCode : 0
         * packageName :
         * ifshow : false
         */

        private String imageUrl="";
        /**
         * Empty defaults mean absent keys read as empty strings, not null.
         */
        private String appGpUrl="";
        private int appVersionCode=0;
        private String packageName="";
        private boolean ifshow=false;

        @Override
        public int getAppVersionCode() {
            return appVersionCode;
        }

        @Override
        public String getPackageName() {
            return packageName;
        }

        @Override
        public boolean isIfshow() {
            return ifshow;
        }

        @Override
        public String getImageUrl() {
            return imageUrl;
        }

        @Override
        public String getAppGpUrl() {
            return appGpUrl;
        }

        @Override
        public String toString() {
            return "MainActivityPlaceBean{" +
                    "imageUrl='" + imageUrl + '\'' +
                    ", appGpUrl='" + appGpUrl + '\'' +
                    ", appVersionCode=" + appVersionCode +
                    ", packageName='" + packageName + '\'' +
                    ", ifshow=" + ifshow +
                    '}';
        }
    }

    /**
     * Same fields and defaults as the main-activity placement, kept as a separate type for the
     * result activity's JSON key.
     */
    public static class ResultActivityPlaceBean implements AppPromoteAdInfoImpl{
        /**
         * imageUrl :
         * appGpUrl :
         * appVersionCode : 0
         * packageName :
         * ifshow : false
         */

        private String imageUrl="";
        private String appGpUrl="";
        private int appVersionCode=0;
        private String packageName="";
        private boolean ifshow=false;

        @Override
        public int getAppVersionCode() {
            return appVersionCode;
        }

        @Override
        public String getPackageName() {
            return packageName;
        }

        @Override
        public boolean isIfshow() {
            return ifshow;
        }

        @Override
        public String getImageUrl() {
            return imageUrl;
        }

        @Override
        public String getAppGpUrl() {
            return appGpUrl;
        }

        @Override
        public String toString() {
            return "ResultActivityPlaceBean{" +
                    "imageUrl='" + imageUrl + '\'' +
                    ", appGpUrl='" + appGpUrl + '\'' +
                    ", appVersionCode=" + appVersionCode +
                    ", packageName='" + packageName + '\'' +
                    ", ifshow=" + ifshow +
                    '}';
        }
    }

    /**
     * Lets code read either placement without knowing which one it holds.
     */
    public interface AppPromoteAdInfoImpl {

        public int getAppVersionCode();
        public String getPackageName();
        public boolean isIfshow();
        public String getImageUrl();
        public String getAppGpUrl();
    }
}
