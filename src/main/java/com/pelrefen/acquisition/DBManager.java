package com.pelrefen.acquisition;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.x.utils.XLog;

import java.util.ArrayList;

/**
 * 采样功能信息存储
 */

public class DBManager extends SQLiteOpenHelper {

    //DataBase param
    private String LogDBName = "cworld_log_db";
    private String LogTableName = "cworld_log_db_table";
    private ArrayList<String> secList = null;
    private SQLiteDatabase db;

    private static final int DATABASE_VERSION = 1;  //数据库版本
    public static final String FIELD_ID = "_id";    //数据库的索引列的ID

    /**
     * 构造函数
     *
     * @param context
     */
    public DBManager(Context context, String dbName, String tableName, ArrayList<String> feilds) {
        super(context, dbName, null, DATABASE_VERSION);
        this.LogDBName = dbName;
        this.LogTableName = tableName;

        this.secList = feilds;
    }

    /**
     * 创建数据表
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        if(secList.size() > 0) {
            String CREATE_TABLE = "Create table " + LogTableName + "(" + FIELD_ID + " Integer primary key autoincrement,";
            for (int i = 0; i < (secList.size() - 1); i++) {
                CREATE_TABLE += (secList.get(i) + " text, ");
            }
            CREATE_TABLE += (secList.get(secList.size() - 1) + " text");
            CREATE_TABLE += " );";
            db.execSQL(CREATE_TABLE);
        }else {
            XLog.e("DB has no files param");
        }
    }

    /**
     * 更新数据库
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String sql = " DROP TABLE IF EXISTS " + LogTableName;
        db.execSQL(sql);
        onCreate(db);
    }

    //删除表
    public void delTable() {
        db = this.getWritableDatabase();
        onUpgrade(db,1,2);
    }

    public void open() {
    }

    //关闭数据库
    public void close() {
        if (db != null && db.isOpen()) {
            db.close();
        }
    }

    public Cursor select() {
        db = this.getReadableDatabase();
        return db.query(LogTableName, null,
                null, null, null, null, FIELD_ID);
    }

    public Cursor findList(boolean distinct, String table,String[] columns,
                            String selection,String[] selectionArgs, String groupBy,
                            String having,String orderBy,String limit) {
        db = this.getReadableDatabase();
        return db.query(distinct, table,columns,
                selection,selectionArgs, groupBy,having,orderBy,limit);
    }

    public void beginTransaction() {
        db = this.getWritableDatabase();
        db.beginTransaction();
    }

    public void endTransaction() {
        db = this.getWritableDatabase();
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    //添加一条数据
    public int insert(ArrayList<String> fieldValue) {

        db = this.getWritableDatabase();

        ContentValues cv = new ContentValues();
        for (int i = 0; i < secList.size(); i++) {
            cv.put(secList.get(i), fieldValue.get(i));
        }
        return (int) db.insert(LogTableName, null, cv);
    }

    //删除一条数据
    public void delete(int id) {
        db = this.getWritableDatabase();

        String where = FIELD_ID + "=?";
        String[] whereValue = {Integer.toString(id)};
        db.delete(LogTableName, where, whereValue);
    }

    //清空表的数据
    public void clear() {
        db = this.getWritableDatabase();

        String sql = "DELETE FROM " + LogTableName;
        db.execSQL(sql);
    }

    //修改一条数据
    public void update(int id, ArrayList<String> fieldValue) {
        db = this.getWritableDatabase();

        String where = FIELD_ID + "=?";
        String[] whereValue = {Integer.toString(id)};

        ContentValues cv = new ContentValues();
        for (int i = 0; i < secList.size(); i++) {
            cv.put(secList.get(i), fieldValue.get(i));
        }
        db.update(LogTableName, cv, where, whereValue);
    }
}
