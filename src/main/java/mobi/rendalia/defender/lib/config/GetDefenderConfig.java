/*
 * Gson model for the config response: an envelope of code, msg and data, where data wraps the
 * defender settings object. Each field is bound by its SerializedName key, so JSON keys must match
 * these strings exactly as spelled here. Keys missing from the JSON leave Java defaults of 0,
 * false or null.
 */
package mobi.rendalia.defender.lib.config;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetDefenderConfig {

    @SerializedName("code")
    public int code;
    @SerializedName("data")
    public Data data;
    @SerializedName("msg")
    public String msg;

    /**
     * Holds only the defender block; a response without a defender key leaves defenderConfig null.
     */
    public static class Data {
        @SerializedName("defender")
        public DefenderConfig defenderConfig;

    }
    /**
     * Key styles are mixed, snake_case for the earlier fields and camelCase for the later ones. A
     * new field needs the server's exact key in SerializedName rather than one inferred from the
     * Java name.
     */
    public static class DefenderConfig {

        @SerializedName("ui_type")
        public int uiType;

        @SerializedName("segment_id")
        public String segment_id;

        @SerializedName("file_ver")
        public String file_ver;
        @SerializedName("priority_list")
        public List<String> priority_list;
        @SerializedName("auto_enforce")
        public boolean autoEnforce;
        @SerializedName("enforce_count")
        public int enforce_count;
        @SerializedName("enforce_on_time")
        public long enforceOnTime;
        @SerializedName("first_enforce_on_time")
        public long firstEnforceOnTime;
        @SerializedName("user_auto_enforce_enable")
        public boolean userAutoEnforceEnable;

        @SerializedName("adFirstShowFromTimes")
        public int adFirstShowFromTimes;
        @SerializedName("showDenfenderEvenIfAdEmpty")
        public boolean showDenfenderEvenIfAdEmpty;
        @SerializedName("defenderEnable")
        public boolean defenderEnable;
        @SerializedName("showDenfenderMaxTimesPerDay")
        public int showDenfenderMaxTimesPerDay;
        @SerializedName("showDenfenderIntervalMillis")
        public long showDenfenderIntervalMillis;

        @SerializedName("iconShow")
        public boolean iconShow;
        @SerializedName("titleShow")
        public boolean titleShow;

        @SerializedName("defenderNewsNum")
        public int defenderNewsNum;
        @SerializedName("defenderNewsUpdateTime")
        public long defenderNewsUpdateTime;
    }

}
