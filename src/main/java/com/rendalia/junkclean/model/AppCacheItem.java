/*
 * Holds one app's cache rule set: a package, a label and parallel lists of category names and path
 * rules relative to external storage. The type stays the inherited APPCACHE because the
 * constructor does not set it. getResolvedPaths turns each rule into existing absolute paths by
 * replacing an @1, @2 or @3 marker with a folder under Android/data/<package> and, when wildcards
 * are on, expanding "/<<<" regex segments against directory listings. getSize and clean both work
 * from those resolved paths, and the key is the label.
 */
package com.rendalia.junkclean.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.TextUtils;

import com.rendalia.junkclean.util.FileDeleter;
import com.rendalia.junkclean.util.FileSizeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppCacheItem extends JunkItem {

	/**
	 * Read as a flag: only the value 1 makes the item cleanable and initially selected.
	 */
	public int cleanable;
	public String packageName;

	public String label;

	// sub-categories and their path rules
	public List<String> categories = new ArrayList<String>();
	public List<String> pathRules = new ArrayList<String>();

	/**
	 * Filled by getResolvedPaths; while it is empty, each call resolves the rules again.
	 */
	public List<String> resolvedPaths = new ArrayList<String>();

	/**
	 * Only 1 turns on regex expansion in resolveRule.
	 */
	public int wildcardEnabled;

	public static final String externalRoot = Environment
			.getExternalStorageDirectory().getAbsolutePath();

	public AppCacheItem(Context context, String packageName, String label,
			String category, String path, int cleanable, int wildcardEnabled) {
		this.context = context;
		this.packageName = packageName;
		this.label = label;
		categories.add(category);
		if (!TextUtils.isEmpty(path)) {
			pathRules.add(path);
		}
		this.cleanable = cleanable;
		this.wildcardEnabled = wildcardEnabled;
		setSelected(isCleanable());
	}

	@Override
	public String getLabel() {
		return label;
	}

	@Override
	public Drawable getIcon() {
		Drawable drawable = iconDrawable;
		if (drawable == null) {
			try {
				PackageManager pm = context.getPackageManager();
				ApplicationInfo pi = pm.getApplicationInfo(packageName, 0);
				drawable = pm.getApplicationIcon(pi);
				iconDrawable = drawable;
			} catch (PackageManager.NameNotFoundException e) {
				return drawable;
			}
		}
		return drawable;
	}

	@Override
	public boolean isCleanable() {
		return cleanable == 1;
	}

	@Override
	public long getSize() {
		if (size < 0) {
			long total = 0;
			List<String> paths = getResolvedPaths();
			for (String path : paths) {
				total += FileSizeUtil.getSize(path);
			}
			// A total of 0 leaves size at -1, so an item with no matching files reports an unknown
			// size and is measured again on the next call.
			if (total > 0) {
				size = total;
			}
		}
		return size;
	}

	@Override
	public void clean() {
		List<String> paths = getResolvedPaths();
		for (String path : paths) {
			FileDeleter.deletePath(path);
		}

	}

	@Override
	public String getKey() {
		return getLabel();
	}

	public List<String> getResolvedPaths() {

		// Once any path was found, later calls return the cached list without checking whether the
		// files still exist.
		if (resolvedPaths.size() == 0) {
			if (pathRules.size() == 0) {
				return resolvedPaths;
			}
			for (String rule : pathRules) {
				if (rule != null) {
					List<String> paths = resolveRule(rule);
					resolvedPaths.addAll(paths);
				}
			}
		}
		return resolvedPaths;
	}

	private List<String> resolveRule(String rule) {
		List<String> paths = new ArrayList<String>();
		if (rule != null) {
			// Only the first marker found is replaced, checked in the order @1, @2, @3. Example:
			// with package com.example.app, the rule "@1/img" becomes
			// "/Android/data/com.example.app/cache/img".
			if (rule.contains("@1")) {
				rule = rule.replace("@1", "/Android/data/" + packageName
						+ "/cache");
			} else if (rule.contains("@2")) {
				rule = rule.replace("@2",
						"/Android/data/" + packageName + "/files");
			} else if (rule.contains("@3")) {
				rule = rule.replace("@3",
						"/Android/data/" + packageName + "/");
			}

			// The literal path is added only if it exists; the wildcard expansion below runs
			// whether or not it did.
			File newFile = new File(externalRoot + rule);
			if (newFile.exists()) {
				paths.add(externalRoot + rule);
			}

			if (wildcardEnabled == 1) {
				List<String> paths2 = expandWildcard(rule);
				if (paths2.size() > 0) {
					paths.addAll(paths2);
				}
			}
		}
		return paths;
	}

	// input path (specified in rule files) is relative to the external
	// root; each "/<<<" starts a segment whose first part is a regex
	private List<String> expandWildcard(String path) {
		List<String> paths = new ArrayList<String>();
		if (TextUtils.isEmpty(path) || !path.contains("<<<")) {
			return paths;
		}
		String[] array = path.split("/<<<"); // array[0] = prefixPath
		List<String> roots = new ArrayList<String>();
		roots.add(array[0]);
		// expand each wildcard
		for (int i = 0; i < array.length - 1; i++) {
			// Each round replaces the roots with the paths matched in it, so a round with no
			// matches ends with an empty result.
			paths = new ArrayList<String>();
			for (String root : roots) {
				// the part before the first '/' is the regex,
				// the rest is appended to every match
				int indexOfSlash = array[i + 1].indexOf("/");
				String extraPath = "";
				String wildcardPath = array[i + 1];
				if (indexOfSlash != -1) {
					extraPath = array[i + 1].substring(indexOfSlash);
					wildcardPath = array[i + 1].substring(0, indexOfSlash);
				}

				List<String> tmp = matchChildren(root, extraPath, wildcardPath);
				paths.addAll(tmp);
			}
			roots = paths;// new roots
		}

		return paths;
	}

	/**
	 * list all entries under the wildcard root; for each name that matches
	 * the regex in wildcardPath, append commonPath and keep it if it exists
	 * 
	 * @param newRuleRoot
	 *            e.g /Android/data/com.example.app/cache
	 * @param commonPath
	 *            e.g /image
	 * @param wildcardPath
	 *            e.g (.*)?
	 * @return e.g [external root]/Android/data/com.example.app/cache/abc/image
	 */
	private List<String> matchChildren(String newRuleRoot, String commonPath,
			String wildcardPath) {
		List<String> results = new ArrayList<String>();

		// First-round roots are relative and get the external root prefixed; later roots are
		// already absolute paths returned by this method.
		if (!newRuleRoot.contains(externalRoot)) {
			newRuleRoot = externalRoot + newRuleRoot;
		}
		File siblingDir = new File(newRuleRoot);

		if (siblingDir.isDirectory()) {
			File[] val = siblingDir.listFiles();
			if (val != null) {
				for (File tmp : val) {
					String fileName = tmp.getName();
					// String.matches needs the whole name to match the regex, not just a part of
					// it.
					if (fileName.matches(wildcardPath)) {
						String path = newRuleRoot + File.separator + fileName
								+ commonPath;
						File newFile = new File(path);
						// A child "abc" with commonPath "/image" is kept only if ".../abc/image"
						// exists.
						if (newFile.exists()) {
							results.add(path);
						}
					}
				}
			}
		}

		return results;
	}

}
