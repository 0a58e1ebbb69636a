/*
 * Plain holder for the two fields parseResponse reads from a server reply.
 */
package mobi.lorbevik.battery.net.result;

/**
 * The config server's answer: code 0 with the config JSON as text in content, or 102 when it has
 * nothing newer than the version asked about.
 */
public class ConfigResponse {
    public int code;
    public String content;
}
