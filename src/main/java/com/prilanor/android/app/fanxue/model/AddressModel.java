/*
 * Row of address_list_table mapped through the table and field annotations: id is the INTEGER
 * primary key, and name, SX and PY are VARCHAR columns.
 */
package com.prilanor.android.app.fanxue.model;

import com.prilanor.android.app.fanxue.database.FieldAnnotation;
import com.prilanor.android.app.fanxue.database.TableAnnotation;

@TableAnnotation(tableName = "address_list_table")
public class AddressModel {
	@FieldAnnotation(columnName = "id", columnType = "INTEGER", primaryKeyStatus = 1)
	public int id;
	@FieldAnnotation(columnName = "name", columnType = "VARCHAR")
	public String name;
	@FieldAnnotation(columnName = "SX", columnType = "VARCHAR")
	public String SX;
	@FieldAnnotation(columnName = "PY", columnType = "VARCHAR")
	public String PY;
	/**
	 * Has no field annotation, so it is not one of the mapped columns.
	 */
	public int provinceId;

	public String getSX() {
		return SX;
	}

	public void setSX(String sX) {
		SX = sX;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
