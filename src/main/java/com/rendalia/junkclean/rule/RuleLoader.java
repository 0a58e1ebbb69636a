/*
 * Supplies the scan with junk rules read from a bundled asset. prepareScan loads once: the asset
 * is decrypted to rule.zip, its result.xml entry is extracted to temp.xml, and that file is read
 * line by line, each "table" line choosing the parser for the lines after it. Results land in four
 * collections handed out live by the getters; finishScan empties them and clears the loaded flag
 * so the next prepareScan reads the asset again. Both temporary files are deleted once used.
 */
package com.rendalia.junkclean.rule;

import android.content.Context;
import android.text.TextUtils;

import com.rendalia.junkclean.model.AppCacheItem;
import com.rendalia.junkclean.model.ResidualJunkItem;
import com.rendalia.junkclean.util.JunkLog;
import com.rendalia.junkclean.util.ZipUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

import mobi.yellow.booster.util.FileAES;

public class RuleLoader implements JunkScanner.ScanHelper {

	private Context context;

	// pkg <---> app cache & rules
	private HashMap<String, AppCacheItem> appCacheRules = new HashMap<String, AppCacheItem>();
	// path <---> name
	private HashMap<String, String> adCacheRules = new HashMap<String, String>();
	// path <---> label & owner packages
	private HashMap<String, ResidualJunkItem> residualJunkRules = new HashMap<String, ResidualJunkItem>();

	/**
	 * Lines under the apk table are stored whole, without splitting into columns.
	 */
	private List<String> apkPaths = new ArrayList<String>();

	private boolean rulesLoaded = false;

	public RuleLoader(Context context) {
		this.context = context;
	}

	protected void loadRules() {
		File xmlFile = null;
		try {
			xmlFile = extractRuleFile();
			parseRuleFile(xmlFile);
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(xmlFile!=null)
				xmlFile.delete();// delete parsed file
		}
	}

	private void parseRuleFile(File ruleFile) {
		InputStreamReader reader;
		try {
			reader = new InputStreamReader(new FileInputStream(ruleFile));
			BufferedReader bufReader = new BufferedReader(reader);
			String s = "";
			String tableName = "";

			while ((s = bufReader.readLine()) != null) {
				// A line starting with "table" switches tables, its second tab-separated column
				// being the name: "table\tad" sends the following lines to parseAdRule. Lines
				// before the first table line or under an unknown name are ignored.
				if (s.startsWith("table")) {
					StringTokenizer st = new StringTokenizer(s, "\t");
					String[] array = new String[st.countTokens()];
					int index = 0;
					while (st.hasMoreTokens()) {
						array[index++] = st.nextToken();
					}
					tableName = array[1];
				} else {
					switch (tableName) {
					case "app":// app rule
						parseAppRule(s);
						break;
					case "junk":// residual rule
						parseResidualRule(s);
						break;
					case "ad":// ad rule
						parseAdRule(s);
						break;
					case "apk":// apk rule
						apkPaths.add(s);
						break;
					}
				}
			}

			bufReader.close();
			ruleFile.delete();// delete parsed file

			JunkLog.log("JUNK", "cleanrule parse result:");
			JunkLog.log("JUNK", "app cache:" + appCacheRules.size());
			JunkLog.log("JUNK", "residual junk:" + residualJunkRules.size());
			JunkLog.log("JUNK", "ad cache:" + adCacheRules.size());
			JunkLog.log("JUNK", "useless apk:" + apkPaths.size());

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public synchronized void finishScan() {
		appCacheRules.clear();
		residualJunkRules.clear();
		adCacheRules.clear();
		apkPaths.clear();
		rulesLoaded = false;
	}

	public File extractRuleFile() {
		JunkLog.debug("doDecryptAndUnzipFile");
		File xmlTmpFile = null;
		try {
			// The asset is decrypted with FileAES into rule.zip in app-private storage, then only
			// the result.xml entry is copied out and the zip deleted.
			InputStream inputStream = context.getResources().getAssets().open("cleanrule161024.dat");
			File internalZipFile = context.getFileStreamPath("rule.zip");
			FileAES.decrypt(FileAES.getKey(), inputStream, new FileOutputStream(internalZipFile));
			xmlTmpFile = context.getFileStreamPath("temp.xml");
			OutputStream xmlFileStream = new FileOutputStream(xmlTmpFile);
			ZipUtil.extractEntry(internalZipFile, "result.xml", xmlFileStream);
			internalZipFile.delete();// delete decrypted zip file
			return xmlTmpFile;
		} catch (Exception e) {
			e.printStackTrace();
			// Returns null on any failure, which makes parseRuleFile throw and loadRules catch and
			// print it, adding no rules.
			xmlTmpFile = null;
		}
		return xmlTmpFile;
	}

	private void parseAppRule(String line) {
		StringTokenizer st = new StringTokenizer(line, "\t");
		String[] array = new String[st.countTokens()];
		int index = 0;
		while (st.hasMoreTokens()) {
			array[index++] = st.nextToken();
		}
		String packageName = array[0];
		String appName = array[1];
		// A non-numeric flag throws NumberFormatException, which parseRuleFile's IOException
		// handler does not catch, so it ends the whole load inside loadRules.
		int wildcardEnabled = Integer.valueOf(array[2]);
		String category = array[3] == null || TextUtils.isEmpty(array[3]) ? "Cache" : array[3];
		String rule = array[4];
		AppCacheItem appCacheItem = new AppCacheItem(context, packageName, appName, category, rule, 1, wildcardEnabled);
		// further category / rule pairs
		int count = array.length;
		// Pairs start at column 5; a row of 7 columns adds one more pair from columns 5 and 6.
		for (int i = 5; i < count; i += 2) {
			category = array[i] == null || TextUtils.isEmpty(array[i]) ? "Cache" : array[i];
			rule = array[i + 1];
			appCacheItem.categories.add(category);
			appCacheItem.pathRules.add(rule);
		}

		appCacheRules.put(packageName, appCacheItem);
	}

	/**
	 * Columns are path, label, then one or more owner packages. Rows are keyed by path, so a
	 * duplicate keeps only the last row.
	 */
	private void parseResidualRule(String line) {
		StringTokenizer st = new StringTokenizer(line, "\t");
		String[] array = new String[st.countTokens()];
		int index = 0;
		while (st.hasMoreTokens()) {
			array[index++] = st.nextToken();
		}
		String path = array[0];
		String label = array[1];
		String ownerPackage = array[2];
		ResidualJunkItem junkItem = new ResidualJunkItem(context, ownerPackage, label, path);
		int count = array.length;
		for (int i = 3; i < count; i++) {
			junkItem.ownerPackages.add(array[i]);
		}

		residualJunkRules.put(path, junkItem);
	}

	private void parseAdRule(String line) {
		StringTokenizer st = new StringTokenizer(line, "\t");
		String[] array = new String[st.countTokens()];
		int index = 0;
		while (st.hasMoreTokens()) {
			array[index++] = st.nextToken();
		}
		// Column 0 is the path and column 1 the display name; a later row with the same path
		// overwrites the earlier one.
		String name = array[1];
		String path = array[0];

		adCacheRules.put(path, name);
	}

	/**
	 * The flag is set even when loading failed, so a failed load is not retried until finishScan
	 * runs.
	 */
	@Override
	public synchronized void prepareScan() {
		if (!rulesLoaded) {
			// Every loader extracts into the same rule.zip and temp.xml, so loads run one at a time.
			synchronized (RuleLoader.class) {
				loadRules();
			}
			rulesLoaded = true;
		}
	}

	/**
	 * Returns the live map, not a copy, so finishScan empties the same instance that callers hold.
	 */
	@Override
	public synchronized HashMap<String, AppCacheItem> getAppCacheRules() {
		return appCacheRules;
	}

	@Override
	public synchronized HashMap<String, String> getAdCacheRules() {
		return adCacheRules;
	}

	@Override
	public synchronized HashMap<String, ResidualJunkItem> getResidualJunkRules() {
		return residualJunkRules;
	}

	@Override
	public synchronized List<String> getApkPaths() {
		return apkPaths;
	}

}
