/*
 * Runtime-retained class annotation whose tableName TableManager.buildTable reads by reflection to
 * name the created table.
 */
package com.prilanor.android.app.fanxue.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface TableAnnotation {

    /**
     * 表名
     */
    String tableName();

}
