/*
 * A single static list shared across screens; it stays null until something assigns it.
 */
package mobi.lorbevik.battery.fragment.card;

import java.util.List;

import mobi.lorbevik.battery.data.AppConsumeInfo;

/**
 * State the cards and tabs share: the last power-use ranking, filled by the start-up cache.
 */
public class CardFragmentState {
    public static List<AppConsumeInfo> cachedAppList;
}
