/*
 * Holds one scan result as a mutable record of public fields that callers may read directly, with
 * a setter for each field. Setters store list references as given, without copying, so later
 * changes to a caller's list show up here. threatCount and ignoredCount are set on their own, and
 * nothing here keeps them in step with the sizes of paths or ignoredPaths.
 */
package dotc.suposecurity.model;

import java.util.List;

public class ScanReport
{
    public String      title;
    public String      description;
    public int         type;
    public int         level;
    public int         score;
    public int         threatCount;
    public String      packageName;
    public List<String> paths;
    public List<String> names;
    public List<String> ignoredPaths;
    public int         ignoredCount;
    public List<String> whitelist;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setWhitelist(List<String> whitelist) {
        this.whitelist = whitelist;
    }

    public void setIgnoredPaths(List<String> ignoredPaths) {
        this.ignoredPaths = ignoredPaths;
    }

    public void setThreatCount(int threatCount) {
        this.threatCount = threatCount;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setIgnoredCount(int ignoredCount) {
        this.ignoredCount = ignoredCount;
    }

    public void setNames(List<String> names) {
        this.names = names;
    }

    public void setPaths(List<String> paths) {
        this.paths = paths;
    }
}
