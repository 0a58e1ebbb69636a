package com.google.android.gms.fc.core.config.loader;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;

import com.google.android.gms.fc.core.FastChargeManager;
import com.google.android.gms.fc.core.state.ChargePrefs;
import com.google.android.gms.fc.core.config.debug.DebugConfigUrl;
import com.google.android.gms.fc.core.config.jsonbean.BaseConfigBean;
import com.google.android.gms.fc.core.config.jsonbean.FcSdkConfig;
import com.google.android.gms.fc.core.common.AppResourceProvider;
import com.google.android.gms.fc.core.common.FcLog;
import com.google.android.gms.fc.core.log.EventKeys;
import com.google.android.gms.fc.core.log.Logger;
import com.google.gson.Gson;
import com.stat.analytics.StatAnalytics;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Loads a config bean from local storage or assets and refreshes it from the config server.
 * @param <T>
 */
public abstract class ConfigLoader<T extends BaseConfigBean> {
	private final T defaultConfig;
	private final Context context;
	private volatile T cachedConfig;
	private String      configFileName;
	private Object      fileLock = new Object();
	private final AtomicBoolean cacheAvailable = new AtomicBoolean(false);
	
	public abstract void onConfigUpdated(T config);
	public abstract void onConfigLoaded(T config);
	
	public ConfigLoader(Context context, T defaultConfig, String configFileName) {
		this.context = context.getApplicationContext();
		this.defaultConfig = defaultConfig;
		this.configFileName = configFileName;
		loadConfig();
	}
	
	private void loadConfig() {
		if (cacheAvailable.get()) {
		    if (loadFromExternal(context, configFileName) || loadFromAssets(context, configFileName)) {
		        // nop
		    }
		    else {
		        cachedConfig = defaultConfig;
		    }
		}
		else {
		    if (loadFromFile(context, configFileName) || loadFromAssets(context, configFileName)) {
		        // nop
		    }
		    else {
		        cachedConfig = defaultConfig;
		    }
		}
		onConfigLoaded(cachedConfig);
	}
	
	public T getConfig() {
		if (cachedConfig == null) {
			cachedConfig = defaultConfig;
		}
		return cachedConfig;
	}
	
	private boolean loadFromAssets(Context context, String fileName) {
		InputStreamReader inputStreamReader = null;
		boolean ret = false;
		
		try {
			inputStreamReader = new InputStreamReader(context.getAssets().open(fileName), "UTF-8");
			ret = parseConfig(inputStreamReader, defaultConfig);
		} catch (Exception e) {
			FcLog.error(e.getMessage());
		} finally {
			if(null != inputStreamReader){
				try {
					inputStreamReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return ret;
	}
	
	private boolean loadFromFile(Context context, String fileName) {
		synchronized (fileLock) {
			InputStreamReader inputStreamReader = null;
			try {
				inputStreamReader = new InputStreamReader(context.openFileInput(fileName), "UTF-8");
			} catch (Exception e) {
				FcLog.error(e.getMessage());
			}
			boolean success = false;
			
			if (inputStreamReader != null) {
				success = parseConfig(inputStreamReader, defaultConfig);
				try {
					inputStreamReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (!success) {
					File file = new File(context.getFilesDir(), fileName);
					file.delete();
				}
			}
			
			return success;
		}
	}

	private boolean loadFromExternal(Context context, String fileName) {
		InputStreamReader inputStreamReader = null;
		try {
			File file = new File(Environment.getExternalStorageDirectory(), fileName);
			FcLog.debug("file = " + file.getAbsolutePath());
			inputStreamReader = new InputStreamReader(new FileInputStream(file), "UTF-8");
		} catch (Exception e) {
			FcLog.error(e.getMessage());
		}
		
		return (inputStreamReader != null) ? parseConfig(inputStreamReader, defaultConfig) : false;
	}
	
	
	@SuppressWarnings("unchecked")
	private boolean parseConfig(Reader reader, T defaultValue) {
	    try {
	        Gson gson = new Gson();
	        BaseConfigBean config = gson.fromJson(reader, defaultValue.getClass());
	        if (config != null && !TextUtils.isEmpty(config.getVersion())) {
	            cachedConfig = (T) config;
	            return true;
	        }
	    } catch (Exception e) {
	    	FcLog.error(e.getMessage());
	    }
	    return false;
	}
	
	
	
	/*************************** download config ******************************/
	
	public void downloadConfig(Context context, int sdkVersionCode, String sdkVersionName) {
		ChargePrefs chargePrefs = ChargePrefs.getInstance(context);
		FcSdkConfig sdkConfigBean = chargePrefs.getSdkConfig();
		if (sdkConfigBean != null) {
		    if (TextUtils.isEmpty(sdkConfigBean.getConfigDomain())) {
		        FcLog.debug("url no set");
		        return;
		    }
		    String url = buildConfigUrl(context, sdkConfigBean, sdkVersionCode, sdkVersionName);
		    if (TextUtils.isEmpty(url)) {
		        FcLog.debug("make url error");
		        return;
		    }
		    FcLog.debug("downloadConfig from url " + url);
		    AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {
		        @Override
		        protected String doInBackground(String... urls) {
		            HttpURLConnection urlConnection = null;
		            try {
		                String urlString = urls[0];
		                FcLog.verbose("doInBackground %s", urlString);
		                URL url = new URL(urlString);
		                urlConnection = (HttpURLConnection) url.openConnection();
		                
		                urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
		                urlConnection.setRequestProperty("Accept", "application/json");
		                urlConnection.setRequestMethod("GET");
		                try {
		                    BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
		                    String line = null;
		                    StringBuilder sb = new StringBuilder();

		                    while ((line = in.readLine()) != null) {
		                        sb.append(line + "\n");
		                    }
		                    in.close();
		                    String json = sb.toString();
		                    
		                    try {
		                        JSONObject object = new JSONObject(json);
		                        int code = object.getInt("code");
		                        String msg = object.getString("msg");
		                        String data = object.getString("data");
		                        if (!TextUtils.isEmpty(data)) {
		                            return data;
		                        }
		                        else {
		                            FcLog.verbose("code %d, msg %s", code, msg);
		                        }
		                    } catch (Exception e) {
		                        e.printStackTrace();
		                    }
		                    
		                    
		                } finally {
		                    urlConnection.disconnect();
		                }
		                
		            } catch (Exception e) {
		                e.printStackTrace();
		            }
		            
		            return null;
		        }
		        
		        @Override
		        protected void onPostExecute(String result) {
		            super.onPostExecute(result);
		        	FcLog.verbose("onPostExecute " + result);
		            if (result != null) {
		                updateConfig(result);
		            }
		        }
		    };
		    task.executeOnExecutor(Executors.newCachedThreadPool(), url);
		    FcLog.verbose("task.execute");
		    
		    Logger.logUi(EventKeys.downloadConfig, "");
		}
	}
	
	private String buildConfigUrl(Context context, FcSdkConfig sdkConfigBean, int sdkVersionCode, String sdkVersionName) {
		try {
			if (sdkConfigBean != null) {
			    String fileVersion = FastChargeManager.getChargeConfig(context).getVersion();
			    if (TextUtils.isEmpty(fileVersion)) {
			        fileVersion = "0";
			    }
			    
			    String configUrl = sdkConfigBean.getConfigDomain();
			    
			    String testUrl = DebugConfigUrl.getOfflineTestUrl(context);
                if(!TextUtils.isEmpty(testUrl)){
                	FcLog.verbose("用了测试地址的域名：" + testUrl);
                	configUrl = testUrl;
                }
			    
			    String pubid = sdkConfigBean.getPubid();
			    
			    int bid = StatAnalytics.getBid(context);
			    
			    if (TextUtils.isEmpty(configUrl) || TextUtils.isEmpty(pubid)) {
			        return null;
			    }
			    if (!configUrl.endsWith("/")) {
			        configUrl = configUrl + "/";
			    }
			    
			    int pkgVer = AppResourceProvider.getInstance(context).getPackageVersion();
			    String deviceid = AppResourceProvider.getInstance(context).getDeviceId();
			    String imei = AppResourceProvider.getInstance(context).getImei();
			    String androidId = AppResourceProvider.getInstance(context).getAndroidId();
			    String moduleid = "3200";
			    String os = "android";
			    
			    String url = new StringBuilder(configUrl)
			        .append("p/config?")
			        .append("pubid=").append(pubid)
			        .append("&moduleid=").append(moduleid)
			        .append("&pkg_ver=").append(pkgVer)
			        .append("&deviceid=").append(deviceid)
			        .append("&imei=").append(imei)
			        .append("&androidId=").append(androidId)
			        .append("&os=").append(os)
			        .append("&file_ver=").append(fileVersion)
			        .append("&bid=").append(bid)
			        .append("&sdk_vercode=").append(sdkVersionCode)
			        .append("&sdk_vername=").append(sdkVersionName)
			        .toString();
			    
			    FcLog.verbose("download config from: %s", url);
			    
			    return url;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	private boolean updateConfig(String json) {
	    FcLog.verbose("try updateConfig %s ", json);
	    boolean ret = false;
	    T newCfg = parseConfigString(json, defaultConfig);
	    if (newCfg != null && !TextUtils.isEmpty(newCfg.getVersion())) {
	    	FcLog.verbose("updateConfig %s ", json);
	        cachedConfig = newCfg;
	        onConfigUpdated(cachedConfig);
	        saveToFile(context, configFileName, json);
	        ret = true;
	    }
	    return ret;
	}
	
	@SuppressWarnings("unchecked")
	private T parseConfigString(String json, T defaultValue) {
	    BaseConfigBean config = null;
	    try {
	        Gson gson = new Gson();
	        config = gson.fromJson(json, defaultValue.getClass());
	    } catch (Exception e) {
	    	FcLog.error(e.getMessage());
	    }
	    return (T) config;
	}
	
	private boolean saveToFile(Context context, String fileName, String json) {
	    boolean success = false;
	    if (json != null) {
	        synchronized (fileLock) {
	            OutputStreamWriter outputStreamWriter;
	            try {
	                outputStreamWriter = new OutputStreamWriter(context.openFileOutput(fileName, Context.MODE_PRIVATE), "UTF-8");
	                outputStreamWriter.write(json);
	                outputStreamWriter.close();
	                success = true;
	            } catch (Exception e) {
	            	FcLog.error(e.getMessage());
	            }
	        }
	    }
	    return success;
	}
}
