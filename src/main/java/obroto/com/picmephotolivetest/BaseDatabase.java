/*
 * Abstract SQLite helper. Subclasses supply the name, version, create statements and upgrade
 * statements, which the constructor reads once to build an SQLiteOpenHelper. openDatabaseAsync
 * must run, and its thread must finish, before any insert, update, delete, query or close, because
 * all of them use the database field that thread sets. Inserts and updates turn Java values into
 * ContentValues through one type switch. Updates and deletes build "col = ?" WHERE clauses joined
 * by "and" from key arrays or maps. Queries return rows as maps keyed by column name.
 */
package obroto.com.picmephotolivetest;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

//数据库操作类
public abstract class BaseDatabase {

    protected OpenHelper helper;
    /**
     * Stays null until the thread started by openDatabaseAsync assigns it, and every query and
     * write method dereferences it.
     */
    protected SQLiteDatabase database;
    private int version;
    private String databaseName;
    private String[] createSqls;
    private String[] upgradeSqls;

    /**
     * Calls the four abstract getters from the constructor, before any subclass field initializers
     * have run, so implementations must return their values without relying on the subclass's own
     * instance fields.
     */
    public BaseDatabase(Context context) {
        this.version = getVersion(context);
        this.databaseName = getDatabaseName(context);
        this.createSqls = getCreateSqls(context);
        this.upgradeSqls = getUpgradeSqls(context);
        helper = new OpenHelper(context, databaseName, null, version);
    }


    // 在子线程中打开数据库
    protected void openDatabaseAsync(){
        // getWritableDatabase may create or upgrade the file through onCreate or onUpgrade, so it
        // runs off the calling thread. Nothing signals when it is done, so a caller that touches
        // the database too early meets a null field.
        new Thread(new Runnable() {
            @Override
            public void run() {
                database = helper.getWritableDatabase();
                System.out.println(database.getPath());
            }
        }).start();
    }

    protected abstract String getDatabaseName(Context context);
    protected abstract String[] getCreateSqls(Context context);
    protected abstract String[] getUpgradeSqls(Context context);
    protected abstract int getVersion(Context context);
    protected SQLiteDatabase getDatabase(){
        return database;
    }

    /**
     * Requires openDatabaseAsync to have finished, because it closes the database field before it
     * closes the helper.
     */
    public void closeDatabase(){
        database.close();
        helper.close();
    }

    private class OpenHelper extends SQLiteOpenHelper {
        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {
            // Runs on the first open, when the database file does not exist yet, and executes each
            // create statement in array order.
            for(String createSql:createSqls){
                sqLiteDatabase.execSQL(createSql);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
            // Runs every upgrade statement whatever oldVersion and newVersion are. Upgrading from
            // 1 to 3 and from 2 to 3 executes the same list, so each statement must work against
            // any older schema.
            for(String upgradeSql:upgradeSqls){
                sqLiteDatabase.execSQL(upgradeSql);
            }
        }
    }


    //设置contentValues
    private void putValue(ContentValues contentValues,String key,Object obj){
        // A null value is stored as an empty string, not as SQL NULL, so queryList reads it back
        // as the String "".
        if(obj == null)
        {
            contentValues.put(key, "");
            return;
        }
        // Matches the exact class name, so any other type, such as byte[] or a Date, falls through
        // every branch and its key is left out of the ContentValues entirely.
        String className = obj.getClass().getName();
        if(className.equals("java.lang.String")){
            contentValues.put(key, obj.toString());
        }else if(className.equals("java.lang.Integer")){
            contentValues.put(key, Integer.valueOf(obj.toString()));
        }else if(className.equals("java.lang.Float")){
            contentValues.put(key, Float.valueOf(obj.toString()));
        }else if(className.equals("java.lang.Double")){
            contentValues.put(key, Double.valueOf(obj.toString()));
        }else if(className.equals("java.lang.Boolean")){
            contentValues.put(key, Boolean.valueOf(obj.toString()));
        }else if(className.equals("java.lang.Long")){
            contentValues.put(key, Long.valueOf(obj.toString()));
        }else if(className.equals("java.lang.Short")){
            contentValues.put(key, Short.valueOf(obj.toString()));
        }
    }

    //插入数据，参数：keys,values数组对应
    public boolean insertArrays(String table,String[] keys,Object[] values){
        // values needs at least keys.length entries, and extra entries are ignored.
        ContentValues contentValues = new ContentValues();
        for(int i=0;i<keys.length;i++){
            putValue(contentValues, keys[i], values[i]);
        }

        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
        if(database.insert(table, null, contentValues)!=-1){
            return true;
        }else{
            return false;
        }
    }

    //插入数据，参数：map(格式: key,value)
    public boolean insertMap(String table,Map<String,Object> map){
        ContentValues contentValues = new ContentValues();
        // Every map entry becomes a column, so the map may hold only column names of the table.
        for(String key : map.keySet()){
            putValue(contentValues, key, map.get(key));
        }

        if(database.insert(table, null, contentValues)!=-1){
            return true;
        }else{
            return false;
        }
    }

    //deleteArrays,updateArrays生成where语句
    private String buildWhereClause(String[] whereKeys){
        // Each key becomes "key = ? ", and the keys are joined by " and ": keys {"a","b"} give "a
        // = ?  and b = ? ". Keys go into the SQL text unbound, so they must be column names, and
        // whereParams must match them in count and order. An empty array gives an empty clause,
        // which SQLiteDatabase treats as no WHERE, so every row is affected.
        StringBuffer whereSql = new StringBuffer();
        for(int i=0;i<whereKeys.length;i++){
            whereSql.append(whereKeys[i]).append(" = ? ");
            if(i<(whereKeys.length-1)){
                whereSql.append(" and ");
            }
        }
        return whereSql.toString();
    }

    //deleteMap,updateMap公用的生成where
    private Map<String,Object> buildWhereMap(Map<String, String> whereMap){
        // Builds the clause and the parameter array in one pass over the same key iterator, so the
        // i-th ? lines up with the i-th value whatever order the map iterates in. It returns
        // "whereSql" as a StringBuffer, which callers turn into a String with toString, and
        // "whereSqlParam" as a String[]. An empty map likewise yields a clause that matches every
        // row.
        Set<String> keys = whereMap.keySet();
        String[] whereParams = new String[whereMap.size()];

        Iterator<String> it = keys.iterator();
        StringBuffer whereSql = new StringBuffer();
        int i = 0;
        while(it.hasNext()){
            String keyName = it.next();
            whereSql.append(keyName).append(" = ? ");
            whereParams[i] = whereMap.get(keyName);
            if((i<keys.size()-1)){
                whereSql.append(" and ");
            }
            i++;
        }

        Map<String,Object> returnMap = new HashMap<String, Object>();
        returnMap.put("whereSql", whereSql);
        returnMap.put("whereSqlParam", whereParams);
        return returnMap;
    }


    //修改数据，参数：keys,values数组对应
    public boolean updateArrays(String table,String[] keys,Object[] values,String[] whereKeys,String[] whereParams){
        ContentValues contentValues = new ContentValues();
        for(int i=0;i<keys.length;i++){
            putValue(contentValues, keys[i], values[i]);
        }

        String whereSql = buildWhereClause(whereKeys);

        // update returns the number of rows matched, so false means no row met the WHERE clause.
        if(database.update(table, contentValues,whereSql,whereParams)>0){
            return true;
        }else{
            return false;
        }
    }

    //修改数据，参数：maps(格式: key,value)
    public boolean updateMap(String table,Map<String, Object> maps,Map<String, String> whereMaps){
        ContentValues contentValues = new ContentValues();
        for(String key : maps.keySet()){
            putValue(contentValues, key, maps.get(key));
        }

        Map<String, Object> whereMap= buildWhereMap(whereMaps);
        if(database.update(table, contentValues,whereMap.get("whereSql").toString(),(String[])whereMap.get("whereSqlParam"))>0){
            return true;
        }else{
            return false;
        }
    }

    //删除数据，参数：keys,values数组对应
    public boolean deleteArrays(String table, String[] keys,String[] params){
        String whereSql = buildWhereClause(keys);
        // delete returns the number of rows removed, so false means none matched.
        return database.delete(table, whereSql, params) > 0;
    }

    //删除数据，参数：map(格式: key,value)
    public boolean deleteMap(String table,Map<String, String> maps){
        Map<String, Object> deleteMap= buildWhereMap(maps);
        if(database.delete(table, deleteMap.get("whereSql").toString(),(String[])deleteMap.get("whereSqlParam")) > 0){
            return true;
        }else{
            return false;
        }
    }

    //查询数据
    public List<Map> queryList(String sql, String[] whereValues){
        List<Map> returnList = new ArrayList();

        Cursor cursor = database.rawQuery(sql, whereValues);
        int columnCount = cursor.getColumnCount();
        while(cursor.moveToNext()){
            Map mapItem = new HashMap();
            for(int i = 0; i < columnCount; i++)
            {
                // BLOB columns are skipped, so their key is absent, while NULL columns are present
                // with a null value. INTEGER values are read with getInt and FLOAT values with
                // getFloat, so they need to fit in an int or a float. Two result columns with the
                // same name, as in a join, collapse into one key, and the later column wins.
                switch(cursor.getType(i))
                {
                    case Cursor.FIELD_TYPE_BLOB    : break;
                    case Cursor.FIELD_TYPE_FLOAT   :
                        mapItem.put(cursor.getColumnName(i),cursor.getFloat(i));
                        break;
                    case Cursor.FIELD_TYPE_INTEGER :
                        mapItem.put(cursor.getColumnName(i),cursor.getInt(i));
                        break;
                    case Cursor.FIELD_TYPE_NULL    :
                        mapItem.put(cursor.getColumnName(i),null);
                        break;
                    case Cursor.FIELD_TYPE_STRING  :
                        mapItem.put(cursor.getColumnName(i),cursor.getString(i));
                        break;
                }
            }
            returnList.add(mapItem);
        }
        cursor.close();

        return returnList;
    }

    //查询数据
    public Map queryFirst(String sql, String[] whereValues){
        Cursor cursor = database.rawQuery(sql, whereValues);
        Map mapItem = new HashMap();
        // Reads only the first row; an empty result returns an empty map, never null.
        if(cursor.moveToNext()){
            int columnCount = cursor.getColumnCount();
            for(int i = 0; i < columnCount; i++)
            {
                switch(cursor.getType(i))
                {
                    case Cursor.FIELD_TYPE_BLOB    : break;
                    case Cursor.FIELD_TYPE_FLOAT   :
                        mapItem.put(cursor.getColumnName(i),cursor.getFloat(i));
                        break;
                    case Cursor.FIELD_TYPE_INTEGER :
                        mapItem.put(cursor.getColumnName(i),cursor.getInt(i));
                        break;
                    case Cursor.FIELD_TYPE_NULL    :
                        mapItem.put(cursor.getColumnName(i),null);
                        break;
                    case Cursor.FIELD_TYPE_STRING  :
                        mapItem.put(cursor.getColumnName(i),cursor.getString(i));
                        break;
                }
            }
        }
        cursor.close();
        return mapItem;
    }


    //执行自定义语句
    public void execSql(String sql){
        // Runs a statement that returns no rows; execSQL is not meant for SELECT.
        database.execSQL(sql);
    }
    //执行带参数的自定义语句
    public void execSqlWithArgs(String sql,Object[] bindArgs){
        // The bindArgs values bind to the ? placeholders in order.
        database.execSQL(sql,bindArgs);
    }

}
