/*
 * Builds the SQLite schema from annotated model classes. createTables passes AddressModel to
 * buildTable, which takes the table name from TableAnnotation. For each field carrying
 * FieldAnnotation it appends the column name, the type and an optional primary key clause, then
 * logs and executes the statement. modifyTables has an empty body. addTableColumn and deleteTable
 * log and execute ALTER and DROP statements built from the given names.
 */
package com.prilanor.android.app.fanxue.database;

import android.database.sqlite.SQLiteDatabase;

import com.prilanor.android.app.fanxue.model.AddressModel;
import com.prilanor.android.app.fanxue.utils.LogUtil;

import java.lang.reflect.Field;

public class TableManager {
    /**
     * sql语句日志
     */
    private static final String SQL_TAG = "com.prilanor.sqlite.sql";

    public TableManager() {

    }

    /**
     * 创建表
     * @param db
     */
    public void createTables(SQLiteDatabase db) {
        // 添加类名，动态创建表
        buildTable(db, AddressModel.class);
    }

    /**
     * @description 数据库升级，添加某张表或者添加某个字段
     * @param db
     * @param oldVersion
     * @param newVersion
     */
    public void modifyTables(SQLiteDatabase db, int oldVersion,
                             int newVersion) {
    }

    /**
     * 动态创建表
     * @param db
     * @param clazz
     * @return
     */
    private <T> String buildTable(SQLiteDatabase db, Class<T> clazz) {
        StringBuilder sb = new StringBuilder();

        sb.append("CREATE TABLE IF NOT EXISTS ");
        // 获取表名
        sb.append(clazz.getAnnotation(TableAnnotation.class).tableName());
        sb.append("(");

        Field mField;
        FieldAnnotation fieldAnnotation;
        // 获取注解的变量名和数据库对应的类型
        Field[] fields = clazz.getDeclaredFields();
        // Only fields declared on the class itself are read, not inherited ones. Column order
        // follows getDeclaredFields, which Java does not guarantee.
        for (int i = 0; i < fields.length; i++) {
            mField = fields[i];
            if (mField.isAnnotationPresent(FieldAnnotation.class)) {
                fieldAnnotation = mField.getAnnotation(FieldAnnotation.class);
                sb.append(fieldAnnotation.columnName()).append(" ");
                sb.append(fieldAnnotation.columnType()).append(" ");


                // Only the value 1 adds PRIMARY KEY; any other value leaves the column plain.
                if (fieldAnnotation.primaryKeyStatus() == 1) {
                    sb.append("PRIMARY KEY ");
                }

                sb.append(",");
            }
        }

        // Strips the trailing comma. For id INTEGER pk and name TEXT this gives "CREATE TABLE IF
        // NOT EXISTS t(id INTEGER PRIMARY KEY ,name TEXT  )". With no annotated field, it removes
        // the opening parenthesis instead.
        sb.deleteCharAt(sb.length() - 1);
        sb.append(" )");

        String sql = sb.toString();
        LogUtil.printLogD(SQL_TAG, sql);
        // Because of IF NOT EXISTS, a rerun on an existing table does nothing, and fields added
        // later are not turned into columns.
        db.execSQL(sql);
        return sql;
    }

    /**
     * @description 在创建好的表中添加某个字段,注意字段名和表中已有的不一样即可添加
     * @param tableName 数据库表的名字
     * */
    public void addTableColumn(SQLiteDatabase db,String tableName,String columnName){
        StringBuilder sb = new StringBuilder();
        // columnName is appended verbatim, so it may carry a type, e.g. "age INTEGER" gives ALTER
        // TABLE t ADD age INTEGER.
        sb.append("ALTER TABLE ").append(tableName)
                .append(" ADD ").append(columnName);

        String sql = sb.toString();
        LogUtil.printLogD(SQL_TAG, sql);
        db.execSQL(sql);
    }

    /**
     * 删除表,注意tableName的名字不一致就无法删除表
     *
     * @param tableName
     */
    public void deleteTable(SQLiteDatabase db,String tableName) {
        // There is no IF EXISTS clause, so execSQL throws an SQLException when the table is
        // absent.
        String sql = "DROP TABLE " + tableName;
        LogUtil.printLogD(SQL_TAG, sql);
        db.execSQL(sql);
    }


}
