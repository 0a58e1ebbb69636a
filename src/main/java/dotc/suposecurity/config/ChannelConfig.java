/*
 * Holds the channel string that SecuritySetup.init stores, for other code to read.
 */
package dotc.suposecurity.config;

public class ChannelConfig {

    //渠道号
    public static String channel;

}
