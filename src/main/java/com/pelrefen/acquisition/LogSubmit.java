package com.pelrefen.acquisition;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.x.utils.XLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.util.InetAddressUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class LogSubmit {

    //保存数据的json
    private JSONObject logJson;

    private final String LogAPI = System.getProperty("com.x.tv.log_url", "http://collector.example:8888/cworlddac/api/logSubmit");    //数据上传后台的api
    private final String EmptyLog = "{\"records\":[]}";
    private final int BufferSize = 30;  //数据库缓存大小

    private final String mDevType = "02";
    private String DN = "";

    private final String ActionName = "action";
    private final String ContextName = "context";
    private final String TimePointName = "timepoint";
    private final String titleName = "title";
    private final String typeName = "type";
    private final String UidName = "uid";       //用户设备编号

    private final String UrlName = "url";
    private final String UpLoadableName = "uploadable";

    private ArrayList<String> logField = null;
    private ArrayList<String> itemsList = new ArrayList<String>();    //单条数据的数据切片


    private final String LogDBName = "cworld_log.db";
    private final String LogTableName = "cworld_log_db_table";

    private String upLoadStr = null;

    //数据库的存储管理
    private static DBManager mlogDBManager = null;
    private Context mContext;

    public LogSubmit(Context context) {
        //当前Activity上下文
        mContext = context;

        if (mlogDBManager == null) {
            if (logField == null) {
                logField = new ArrayList<String>();
                logField.add(ActionName);
                logField.add(ContextName);
                logField.add(TimePointName);
                logField.add(titleName);
                logField.add(typeName);
                logField.add(UidName);
                logField.add(UrlName);
                logField.add(UpLoadableName);
            }

            mlogDBManager = new DBManager(mContext, LogDBName, LogTableName, logField);  //创建数据库存储
        }

        // get mac
        getDevId();
    }

    private void doSubmit() {
        if ((upLoadStr != null) && (!upLoadStr.isEmpty())) {
            new doSubmitTask().execute(upLoadStr);
        }
    }

    protected void doSaveLog(String type, String timepoint, String url, String title,
                             String action, String context, String Uid) {
        if ((Uid != null) && (Uid.isEmpty())) {
            Uid = getDevId();
        }

        //创建json存放数据
        logJson = JSON.parseObject(EmptyLog);

        itemsList.clear();
        itemsList.add(action);
        itemsList.add(context);
        itemsList.add(timepoint);
        itemsList.add(title);
        itemsList.add(type);
        itemsList.add(Uid);
        itemsList.add(url);
        itemsList.add("1");

        mlogDBManager.insert(itemsList);//将数据插入数据库
        Cursor returnCursor = mlogDBManager.findList(false, LogTableName, new String[]{DBManager.FIELD_ID, ActionName,
                        ContextName, TimePointName, titleName, typeName, UidName, UrlName, UpLoadableName}, UpLoadableName + "=?", new String[]{"1"},
                null, null, DBManager.FIELD_ID + " asc", null);

        if (returnCursor.getCount() >= BufferSize) {
            readLogFromDB(returnCursor);

            if (!returnCursor.isClosed()) {
                returnCursor.close();
            }
            doSubmit();
        } else {
            returnCursor.close();
        }
    }

    private void readLogFromDB(Cursor cursor) {
        logJson = JSON.parseObject(EmptyLog);

        ArrayList<String> changeList = new ArrayList<String>();
        changeList.clear();

        JSONArray arr = logJson.getJSONArray("records");
        while (cursor.moveToNext() && ((arr == null) || (arr.size() < BufferSize))) {
            JSONObject item = new JSONObject();
            item.put(ActionName, cursor.getString(cursor.getColumnIndexOrThrow(ActionName)));
            item.put(ContextName, cursor.getString(cursor.getColumnIndexOrThrow(ContextName)));
            item.put(TimePointName, cursor.getString(cursor.getColumnIndexOrThrow(TimePointName)));
            item.put(titleName, cursor.getString(cursor.getColumnIndexOrThrow(titleName)));
            item.put(typeName, cursor.getString(cursor.getColumnIndexOrThrow(typeName)));
            item.put(UidName, cursor.getString(cursor.getColumnIndexOrThrow(UidName)));
            item.put(UrlName, cursor.getString(cursor.getColumnIndexOrThrow(UrlName)));

            changeList.add(cursor.getString(cursor.getColumnIndexOrThrow(ActionName)));
            changeList.add(cursor.getString(cursor.getColumnIndexOrThrow(ContextName)));
            changeList.add(cursor.getString(cursor.getColumnIndexOrThrow(TimePointName)));
            changeList.add(cursor.getString(cursor.getColumnIndexOrThrow(titleName)));
            changeList.add(cursor.getString(cursor.getColumnIndexOrThrow(typeName)));
            changeList.add(cursor.getString(cursor.getColumnIndexOrThrow(UidName)));
            changeList.add(cursor.getString(cursor.getColumnIndexOrThrow(UrlName)));
            changeList.add("0");
            mlogDBManager.update(cursor.getInt(cursor.getColumnIndexOrThrow(DBManager.FIELD_ID)), changeList);
            changeList.clear();

            if (arr != null) {
                arr.add(item);
            }
        }

        cursor.close();

        boolean isEmptyDevInfo = false; //确保devinfo字段的始终存在
        JSONObject mDevInfoObj = logJson.getJSONObject("devinfo");
        if (mDevInfoObj != null) {
            if (mDevInfoObj.isEmpty()) {
                isEmptyDevInfo = true;
            }
        } else {
            isEmptyDevInfo = true;
        }

        if (isEmptyDevInfo) {
            JSONObject devInfoJsonObject = new JSONObject();
            devInfoJsonObject.put("devtype", mDevType);
            devInfoJsonObject.put("dn", DN);
            logJson.put("devinfo", devInfoJsonObject);
        }

        upLoadStr = logJson.toJSONString();
    }

    private void deleteLogFromDB() {
        Cursor returnCursor = mlogDBManager.findList(false, LogTableName, new String[]{DBManager.FIELD_ID,
                        ActionName, ContextName, TimePointName, titleName, typeName, UidName, UrlName, UpLoadableName}, UpLoadableName + "=?", new String[]{"0"},
                null, null, DBManager.FIELD_ID + " asc", null);
        if (returnCursor.getCount() >= BufferSize) {
            int readPoint = 1;
            while ((returnCursor.moveToNext() && (readPoint <= BufferSize))) {
                mlogDBManager.delete(returnCursor.getInt(returnCursor.getColumnIndexOrThrow(DBManager.FIELD_ID)));
                readPoint++;
            }
            returnCursor.close();
        }
    }

    private void updateStateFromDB() {
        //数据读取出来，uploadable置为1
        Cursor returnCursor = mlogDBManager.findList(false, LogTableName, new String[]{DBManager.FIELD_ID,
                        ActionName, ContextName, TimePointName, titleName, typeName, UidName, UrlName, UpLoadableName}, UpLoadableName + "=?",
                new String[]{"0"},
                null, null, DBManager.FIELD_ID + " asc", null);

        ArrayList<String> changeList = new ArrayList<String>();
        changeList.clear();
        if (returnCursor.getCount() >= BufferSize) {
            int readPoint = 1;
            while ((returnCursor.moveToNext() && (readPoint <= BufferSize))) {
                changeList.add(returnCursor.getString(returnCursor.getColumnIndexOrThrow(ActionName)));
                changeList.add(returnCursor.getString(returnCursor.getColumnIndexOrThrow(ContextName)));
                changeList.add(returnCursor.getString(returnCursor.getColumnIndexOrThrow(TimePointName)));
                changeList.add(returnCursor.getString(returnCursor.getColumnIndexOrThrow(titleName)));
                changeList.add(returnCursor.getString(returnCursor.getColumnIndexOrThrow(typeName)));
                changeList.add(returnCursor.getString(returnCursor.getColumnIndexOrThrow(UidName)));
                changeList.add(returnCursor.getString(returnCursor.getColumnIndexOrThrow(UrlName)));
                changeList.add("1");
                mlogDBManager.update(returnCursor.getInt(returnCursor.getColumnIndexOrThrow(DBManager.FIELD_ID)), changeList);
                changeList.clear();
                readPoint++;
            }
            returnCursor.close();
        }
    }

    public static void closeLogDB(){
        if(mlogDBManager != null){
            mlogDBManager.close();
        }
    }

    protected class doSubmitTask extends AsyncTask<String, Void, Boolean> {

        protected void onPreExecute() {
        }

        protected Boolean doInBackground(String... params) {
            int exeResult = -1;

            try {
                StringEntity entity = new StringEntity(params[0], "utf-8");
                entity.setContentType("application/json");
                DefaultHttpClient client = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(LogAPI);

                httpPost.setEntity(entity);
                HttpResponse response = client.execute(httpPost);
                HttpEntity httpEntity = response.getEntity();
                InputStream inputStream = httpEntity.getContent();

                StringBuffer buffer = new StringBuffer();    // 读取内容
                InputStreamReader inputReader = new InputStreamReader(inputStream);
                BufferedReader bufferReader = new BufferedReader(inputReader);
                String line = new String("");
                while ((line = bufferReader.readLine()) != null) {
                    buffer.append(line);
                }
                bufferReader.close();
                String body = buffer.toString(); //获取响应主体
                XLog.d("doInBackground: " + body);

                if (body.contains("1000")) {    //代表成功
                    exeResult = 0;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (exeResult == 0) {
                deleteLogFromDB();
            } else {
                updateStateFromDB();
            }

            return true;
        }

        protected void onPostExecute(Boolean result) {
            upLoadStr = null;
        }
    }

    public String getDevId() {
        getMacAddress();
        return DN;
    }

    // get mac addr
    private void getMacAddress() {
        try {
            String IPstr = getLocalIpAddress();

            if ((IPstr != null) && (!IPstr.isEmpty())) {
                NetworkInterface ne = NetworkInterface.getByInetAddress(InetAddress.getByName(IPstr));
                byte[] addres = ne.getHardwareAddress();

                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < addres.length; i++) {
                    //字节转换为整数
                    int temp = addres[i] & 0xff;

                    String str = Integer.toHexString(temp);
                    DN = str;
                    if (DN.length() == 1) {
                        DN = '0' + DN;
                    }
                    sb.append(DN + ":");
                }
                DN = sb.toString();
                DN = DN.substring(0, DN.length() - 1);
            }

        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (SocketException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    // get local IP
    private String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en
                    .hasMoreElements(); ) {
                NetworkInterface nif = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = nif.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress mInetAddress = enumIpAddr.nextElement();
                    if (!mInetAddress.isLoopbackAddress() && InetAddressUtils.isIPv4Address(mInetAddress.getHostAddress())) {
                        return mInetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
        }
        return null;
    }
}
