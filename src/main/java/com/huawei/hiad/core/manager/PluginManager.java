/*
 * Keeps a local directory of plugin jar files up to date. loadPlugins copies the bundled assets
 * into the plugins directory when assets exist and no jar is there yet. Otherwise it sends the MD5
 * of each local file to the plugin query server on a background thread, parses the returned list
 * and passes each entry marked for update to DownloadManager. DownloadManager reports back through
 * the IDownloadListener callbacks, and on success older versions of the same plugin are deleted.
 * isThreadRun is shared between the request thread and destroy, which clears it along with the
 * context.
 */
package com.huawei.hiad.core.manager;

import android.content.Context;
import android.content.res.AssetManager;

import com.huawei.hiad.core.Constant;
import com.huawei.hiad.core.data.PluginInfo;
import com.huawei.hiad.core.util.FileDigest;
import com.huawei.hiad.core.util.JuAdLog;
import com.huawei.hiad.core.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PluginManager implements IDownloadListener{

    /**
     * The asset folder that is copied into the plugins path on the first load.
     */
    private static final String ASSETS_PLUGINS_DIR = "plugins";

    private static final String SERVER_PLUGIN_URL           = "https://cs1.adhost.example/contserver/plugin/query";
    private static String TAG = PluginManager.class.getSimpleName();
   
    private DownloadManager downloadManager;
    private Context context;
    private boolean isThreadRun=false;
    /**
     * The context must be stored before DownloadManager is built, because getPluginsPath reads it.
     */
    public PluginManager(Context context){
    	this.context=context;
        downloadManager = new DownloadManager(this, getPluginsPath());
    }
    
    public void loadPlugins(Context context) {
        // The asset copy and the server check exclude each other, so a run that copies bundled
        // plugins does not query the server in the same call. isExistPluginsInAppData also creates
        // the directory when it is missing.
        if (isExistPluginsInAssets(context, ASSETS_PLUGINS_DIR) && !isExistPluginsInAppData()) {
            // if there is no plugin in app data dir, copy from assets
            loadPluginsFromAssets(context);
        } else {
            // otherwise check the plugins on the server
            getPluginsFromServer(SERVER_PLUGIN_URL);
        }
    }
    private String getPluginsPath(){
    	return Constant.getPluginsPath(context);
    }
    /**
     * A null or empty URL skips the request.
     */
    private void getPluginsFromServer(final String pluginInfoUrl) {
        if(pluginInfoUrl ==null||"".equals(pluginInfoUrl)){
        	return;
        }
        isThreadRun=true;
        new Thread(){
        @Override
            public void run() {
            super.run();
            // The loop body ends by clearing isThreadRun, so each call sends at most one request.
            while(isThreadRun){
            	byte[] requestBody=null;
            	try {
            		 requestBody=createRequestBody();
            	} catch (JSONException e1) {
            		isThreadRun=false;
            		return;
            	}
            // An empty body sends nothing, and the thread just ends.
            if(requestBody!=null && requestBody .length>0){
	            try{
	                   HttpPostRequest httpPost=new HttpPostRequest( context, pluginInfoUrl);
	                   String[] response=httpPost.post(requestBody);
	     		       // A null response or a null body ends the thread without parsing.
	     		       if(response==null || response[HttpPostRequest.RESPONSE_BODY]==null){
	     		    	  return;
	     		       }
	     		       JuAdLog.i(TAG, "response = " + response[HttpPostRequest.RESPONSE_BODY]);
	     		       // The body must be a JSON object. A parse failure lands in the catch, which
	     		       // logs it and stops.
	     		       JSONObject js= new JSONObject(response[HttpPostRequest.RESPONSE_BODY]);
	     		       downloadPlugins(js);
	                }catch(Exception e){
	                	isThreadRun=false;
	                	Util.printLog("HttpPostRequest PluginInfo", e.toString());
	                	return;
	                }
	              }
            isThreadRun=false;
            }
            }
            }.start();
    }

    private void loadPluginsFromAssets(Context context) {
        // Copies only the entries listed directly in the asset folder, creating the destination
        // directory if it is missing.
        copyFileFromAssetsToDstDir(context, ASSETS_PLUGINS_DIR, getPluginsPath());
    }

    private void copyFileFromAssetsToDstDir(Context context, String srcDirPath,
            String dstDirPath) {
        // Gives up if the directory cannot be created. makeDir uses mkdir, so a missing parent
        // directory also causes this.
        if (!makeDir(dstDirPath)) {
            return;
        }

        AssetManager assetsMgr = context.getAssets();
        try {
           String[] fileName = assetsMgr.list(srcDirPath);
           if (fileName != null && fileName.length > 0) {
              for (int i = 0,len = fileName.length; i < len; i++) {
                 String filePath = srcDirPath + File.separator + fileName[i];

                 InputStream bis = assetsMgr.open(filePath);
                 
                 // Each asset is written under its own name, overwriting any existing file.
                 createFileByFileInfo(bis, dstDirPath + File.separator + fileName[i]);
                 bis.close();
              }
           }
        } catch (IOException e) {
           e.printStackTrace();
        }
    }

    /**
     * Returns true when the plugins directory holds at least one name containing .jar, .Jar or
     * .JAR, and creates the directory as a side effect. Because contains is used, a name like
     * a.jar.bak also counts.
     */
    private boolean isExistPluginsInAppData() {
        String dstDirPath = getPluginsPath();
        boolean isExist = false;
        if (!makeDir(dstDirPath)) {
            return isExist;
        }

        File dstDir = new File(dstDirPath);
        String[] fileName = dstDir.list();
        for (int i = 0,len = fileName.length; i < len; i++) {
            if (fileName[i].contains(".jar") || fileName[i].contains(".Jar") || fileName[i].contains(".JAR")) {
                isExist = true;
            }
        }
        return isExist;
    }
    
    /**
     * Any entry in the asset folder counts, not only jars. A listing error gives false.
     */
    private boolean isExistPluginsInAssets(Context context, String srcDirPath) {
        boolean isExist = false;
        if (context == null || srcDirPath == null || "".equals(srcDirPath)) {
            return isExist;
        }

        AssetManager assetsMgr = context.getAssets();
        String[] fileName;
        try {
            fileName = assetsMgr.list(srcDirPath);
            if (fileName.length > 0) {
                isExist = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return isExist;
    }

    /**
     * Creates only the last path level with mkdir. It returns true if the path already exists,
     * even when that path is a file.
     */
    private boolean makeDir(String fileDir) {
        boolean isSuccess = false;
        if (fileDir == null || "".equals(fileDir)) {
            return isSuccess;
        }

        File dir = new File(fileDir);
        if (!dir.exists()) {
            isSuccess = dir.mkdir();
        } else {
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * Copies the stream to the file through a buffer sized from available(), or 1024 when that
     * reports 0 or less. On any failure it closes the output and deletes the partial file. The
     * caller closes the input stream.
     */
    private void createFileByFileInfo(InputStream bis,String dstFileName){
       OutputStream fos = null;
       if(bis==null||dstFileName==null||"".equals(dstFileName)){
    	   return;
       }
       try {
           int byteSize = bis.available();
           byte[] buffer = new byte[byteSize > 0 ? byteSize : 1024];
           fos = new FileOutputStream(dstFileName);
           while(true){
              int len = bis.read(buffer); 
              if(len==-1){
                break;
              }
              fos.write(buffer, 0, len);
           }
           fos.close();
       } catch (Exception e) {
           e.printStackTrace();
           try {
               if(fos!=null){
                   fos.close();
               }
           } catch (IOException e1) {
               e1.printStackTrace();
           }
           new File(dstFileName).delete();
       }
    }
    
	/**
	 * downloadManager and context become null, so downloadPlugins passes no entries on after this
	 * call.
	 */
	public void destroy() {
		   if(downloadManager!=null){
		        downloadManager.destroy();
		    }
		    downloadManager=null;
		    this.isThreadRun=false;
	         context=null;
	}
    /**
     * Builds {"coreVersion": ..., "plugins": [{"name", "md5"}, ...]} from the MD5 map of the
     * plugins directory. With no local files the plugins array is left out and only coreVersion is
     * sent. getBytes uses the platform default charset.
     */
    private byte[]  createRequestBody() throws JSONException{
        String pluginsPath =getPluginsPath();//localPath
        Map<String, String> result = FileDigest.getDirMD5(new File(pluginsPath), true);
        JSONObject plugins =new JSONObject();
        plugins.put("coreVersion", Constant.CORE_VERSION);
        if(result!=null&&result.size()>0){
        JSONArray pluginArray=new JSONArray();
        Set<Map.Entry<String, String>> set = result.entrySet( );
        for(Iterator<Map.Entry<String, String>> it = set.iterator();it.hasNext();){
        	Map.Entry<String, String> entry=it.next();
        	JSONObject plugin=new JSONObject();
        	plugin.put("name", entry.getKey());
        	plugin.put("md5", entry.getValue());
        	pluginArray.put(plugin);
        }
        plugins.put("plugins", pluginArray);
        }
        JuAdLog.i(TAG, "plugins.toString() = " + plugins.toString());
        return plugins.toString().getBytes();
    }    
    
    /**
     * Each entry needs name, md5, url and update, or getString or getBoolean throws. The catch
     * sits outside the loop, so all remaining entries are then skipped.
     */
    private void downloadPlugins(JSONObject js) {
    
        JuAdLog.i(TAG, "js = " + js);
        try { // {"plugins":[{"md5": "md5", "url": "http", "name": "a", "update": true}, {"md5": "md5", "url": "http", "name": "b", "update": false}]}
            if(js!=null && js.has("plugins")){
            JSONArray pluginArray= js.getJSONArray("plugins");
            JuAdLog.i(TAG, "pluginArray = " + pluginArray);
            for(int i=0;i<pluginArray.length();i++){
                JSONObject pluginJson=pluginArray.getJSONObject(i);
                PluginInfo plugin= new PluginInfo();
                plugin.name=pluginJson.getString("name");
                plugin.md5=pluginJson.getString("md5");
                plugin.url=pluginJson.getString("url");
                plugin.update=pluginJson.getBoolean("update");
                // Only entries with update set to true are passed on.
                if (downloadManager != null && plugin.update==true) { // just notify the download manager
                    downloadManager.startDownload(plugin.name, plugin.md5, plugin.url);
                }
            }
            }
        } catch (Exception e) {
            Util.printLog("downloadPlugins", e.toString());
        }
    }

    @Override
    public void onDownloadAdSuccess(String name) {
        // remove the other versions of the downloaded plugin
        String nameWithoutVersion = name.substring(0, name.lastIndexOf("_"));
        File plugins = new File(getPluginsPath());
        File[] files = plugins.listFiles();
        for(int i = 0; i < files.length; i++){
            File f = files[i];
            if(!f.isDirectory()){
                // Deletes sibling files whose last underscore comes right after the same base,
                // keeping the new file. Example: after ads_2.jar is downloaded, ads_1.jar is
                // deleted, but ads_extra_1.jar is kept because its last underscore is further
                // along.
                if(f.getName().startsWith(nameWithoutVersion) && f.getName().lastIndexOf("_") == nameWithoutVersion.length() && !f.getName().equals(name)){
                    boolean ret = f.delete();
                    if(!ret)
                    {
                        // printf adds no line break after the message.
                        System.out.printf("Deleting Plugin: \"%s\" failuer", f.getName());
                    }
                }
            }
        }
    }

    @Override
    public void onDownloadAdFailed(String name) { // do nothing
    }
}
