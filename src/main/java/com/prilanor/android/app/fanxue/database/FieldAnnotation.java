package com.prilanor.android.app.fanxue.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @description 标记实体类中对应数据库表列的字段，用于动态拼接建表语句
 * */

@Target({ElementType.TYPE, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface FieldAnnotation {
    /**
     * 列名
     */
    String columnName();

    /**
     * 字段类型
     */
    String columnType();

    /**
     * 0默认，1主键
     */
    int primaryKeyStatus() default 0;
}
