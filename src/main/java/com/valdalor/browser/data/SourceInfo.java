/*
 * Wraps a list of FileBaseInfo items with sharing details and turns the list into per-field string
 * lists. One constructor builds a single item from explicit values. The other converts a list of
 * maps and picks the key names by whether fileFrom equals ConstantDefine.FILE_FROM_LOCAL. The
 * get...Array methods return a new list each time, or null when there are no items. The
 * get...UrList methods loop over fileBaseInfos directly, so they need the list to exist.
 */
package com.valdalor.browser.data;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SourceInfo {
	public ArrayList<FileBaseInfo> fileBaseInfos; //all file info array
	public int audioFileLength = 0;
	
	public String audioFilePath;
	
	public boolean notContainDevice;
	
	public String fileFrom;
	
	public String fileType;
	
	public String friendname;
	public String friend_id;
	
	public String shareObject;
	
	private String mCurIndex;
    private String mCurTime;
	
    /**
     * fileBaseInfos is still null when a constructor runs, so this always creates a new list
     * holding just the one item.
     */
    public  SourceInfo(String fileid, String path, String mobilepath,String url, String tvurl, String mobileurl, String name, String type, int time, String artist,int rotate) {
		if(fileBaseInfos == null)
			fileBaseInfos = new ArrayList<FileBaseInfo>();
		else
			fileBaseInfos.clear();
		
		FileBaseInfo in = new FileBaseInfo(fileid, path, mobilepath,url, tvurl, mobileurl, name, type, time, artist, rotate);
		fileBaseInfos.add(in);
		notContainDevice = false;
	}

 /**
  * fileType and fileFrom must be set before initValue, because it copies fileType into every item
  * and branches on fileFrom.
  */
 public  SourceInfo(String filetype, String filefrom, String curTime,String curIndex, List<Map<String, Object>> localpathArrayList) {
	 fileType = filetype;
     fileFrom = filefrom;
	 initValue(localpathArrayList);
	 notContainDevice = false;
 }
 
 private void initValue(List<Map<String, Object>> patharray)
 {
 	// A null or empty input returns before any list is created and leaves fileBaseInfos null. The
 	// get...Array methods then return null, and the get...UrList methods must not be called in
 	// that state.
 	if(patharray == null || patharray.size() == 0)
		return;
 	if(fileBaseInfos == null)
		fileBaseInfos = new ArrayList<FileBaseInfo>();
	else
	{
		fileBaseInfos.clear();
	}
 	// fileFrom must be non-null here whenever the input has entries.
 	if(fileFrom.equals(ConstantDefine.FILE_FROM_LOCAL))
 	{
 		for(Map<String, Object> media : patharray){
 			// Local items read fileID, filePath, Phonethumb into mobilefilePath, fileName and
 			// artist; all three URLs stay null, and seek time and rotation are 0.
 			FileBaseInfo in = new FileBaseInfo(converType(media.get("fileID")), converType(media.get("filePath")),converType(media.get("Phonethumb")),
 					null, null, null, converType(media.get("fileName")), fileType, 0, converType(media.get("artist")), 0);
 			fileBaseInfos.add(in);
 		}
	}
 	else
 	{
 		for(Map<String, Object> media : patharray){
 			// Other sources read id, use path as both filePath and sourceURL, map TVthumb to
 			// tvSourceURL and Phonethumb to mobileSourceURL, and leave mobilefilePath null.
 			FileBaseInfo in = new FileBaseInfo(converType(media.get("id")), converType(media.get("path")),null,
 					converType(media.get("path")), converType(media.get("TVthumb")), converType(media.get("Phonethumb")), converType(media.get("name")), fileType, 0, converType(media.get("artist")), 0);
 			fileBaseInfos.add(in);
 		}
 	}
 }
 /**
  * Turns any map value into text through toString and keeps null as null, so an Integer 42 becomes
  * "42".
  */
 public String converType(Object instance)
 {
	 if(instance == null)
		return null;
	 else
		 return instance.toString();
 }
 
 /**
  * Keeps one entry per item in list order, nulls included, so for local items built by initValue
  * every entry is null.
  */
 public ArrayList<String> getSourceUrList()
 {
	ArrayList<String> url = new ArrayList<String>();
	for(FileBaseInfo infos : fileBaseInfos)
	{
		url.add(infos.getSourceURL());
	}
	return url;
 }
 public ArrayList<String> getMobileUrList()
 {
	ArrayList<String> url = new ArrayList<String>();
	for(FileBaseInfo infos : fileBaseInfos)
	{
		url.add(infos.getMobileURL());
	}
	return url;
 }
 public ArrayList<String> getTvUrList()
 {
	ArrayList<String> url = new ArrayList<String>();
	for(FileBaseInfo infos : fileBaseInfos)
	{
		url.add(infos.getTvSourceURL());
	}
	return url;
 }
 public ArrayList<String> getLocalPathArray()
 {
  	ArrayList<String> pathArray = new ArrayList<String>();
  	if(fileBaseInfos == null || fileBaseInfos.size() == 0)
  		return null;
  	
  	if(pathArray == null)
		pathArray = new ArrayList<String>();
	else
	{
		pathArray.clear();
	}
  	
  	for(FileBaseInfo info : fileBaseInfos)
  		pathArray.add(info.getFilePath());
  	return pathArray;

 }
 public ArrayList<String> getLocalThumbArray()
 {
  	ArrayList<String> pathArray = new ArrayList<String>();
  	if(fileBaseInfos == null || fileBaseInfos.size() == 0)
  		return null;
  	if(pathArray == null)
		pathArray = new ArrayList<String>();
	else
	{
		pathArray.clear();
	}
  	for(FileBaseInfo info : fileBaseInfos)
  		pathArray.add(info.getMobileFilePath());
  	return pathArray;

 }
 
 public ArrayList<String> getFileNameArray()
 {
  	ArrayList<String> pathArray = new ArrayList<String>();
  	if(fileBaseInfos == null || fileBaseInfos.size() == 0)
  		return null;
  	if(pathArray == null)
		pathArray = new ArrayList<String>();
	else
	{
		pathArray.clear();
	}
  	for(FileBaseInfo info : fileBaseInfos)
  		pathArray.add(info.getFileName());
  	return pathArray;

 }
 
 public ArrayList<String> getArtistArray()
 {
  	ArrayList<String> pathArray = new ArrayList<String>();
  	if(fileBaseInfos == null || fileBaseInfos.size() == 0)
  		return null;
  	if(pathArray == null)
		pathArray = new ArrayList<String>();
	else
	{
		pathArray.clear();
	}
  	for(FileBaseInfo info : fileBaseInfos)
  		pathArray.add(info.getArtistName());
  	return pathArray;

 }
 
 public ArrayList<String> getRotateArray()
 {
  	ArrayList<String> pathArray = new ArrayList<String>();
  	if(fileBaseInfos == null || fileBaseInfos.size() == 0)
  		return null;
  	if(pathArray == null)
		pathArray = new ArrayList<String>();
	else
	{
		pathArray.clear();
	}
  	for(FileBaseInfo info : fileBaseInfos)
  		pathArray.add(Integer.toString(info.getRotateValue()));
  	return pathArray;

 }
}
