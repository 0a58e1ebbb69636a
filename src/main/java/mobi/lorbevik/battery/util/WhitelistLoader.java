/*
 * Lazily created singleton that reads the bundled asset named "whitelist" line by line into a list
 * of strings and hands that list back.
 */
package mobi.lorbevik.battery.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class WhitelistLoader {
    private final String WHITELIST_FILE = "whitelist";
    List<String> whitelist = new ArrayList<>();

    private static WhitelistLoader instance;
    private WhitelistLoader() {
    }

    /**
     * The first call creates the instance while holding the class lock; later calls return it
     * without locking.
     */
    public static WhitelistLoader getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (WhitelistLoader.class) {
            if (instance == null) {
                instance = new WhitelistLoader();
            }
        }
        return instance;
    }

    public List<String> loadWhitelist(Context context) {
        // The same list is cleared and refilled on each call and returned itself, so a list
        // returned earlier sees the new contents. Every line is kept as read, empty lines
        // included, and decoded with the platform's default charset. On IOException, the trace is
        // printed and the list holds whatever was read before the failure, possibly nothing.
        whitelist.clear();
        try {
            InputStream inputStream = context.getAssets().open(WHITELIST_FILE);
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            String line;
            while((line =bufferedReader.readLine()) != null) {
                whitelist.add(line);
            }
            bufferedReader.close();
            inputStreamReader.close();
        } catch(IOException e) {
            e.printStackTrace();
        }
        return whitelist;
    }

}
