/*
 * Row type for the xy_collect_data table. The annotations map id, the JSON text in dataMap and the
 * dataType code to columns, and type() exposes that code through DataTypeMaker, the marker
 * DatabaseManager checks before it writes a row.
 */
package com.galvafen.gamedata.database.table;

import com.galvafen.sdk.common.database.annotation.ColumnInfo;
import com.galvafen.sdk.common.database.annotation.Entity;
import com.galvafen.sdk.common.database.annotation.PrimaryKey;
import com.galvafen.sdk.common.database.entity.IEntity;
import com.galvafen.sdk.common.encryption.Hash;

@Entity(tableName = "xy_collect_data")
public class CollectData extends IEntity implements DataTypeMaker {

    @PrimaryKey(name = "id")
    private int id;

    /**
     * Starts as the text of an empty JSON object, so a row built with the no-argument constructor
     * and no setter call stores "{}" rather than null.
     */
    @ColumnInfo(name = "data_context")
    private String dataMap = "{}";

    @ColumnInfo(name = "data_type")
    private int dataType;

    public CollectData() {

    }

    public CollectData(int id, String dataMap, int dataType, long timestamp) {
        this.id = id;
        this.dataMap = dataMap;
        this.dataType = dataType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) { return true; }
        if (o == null) { return false; }
        if (getClass() != o.getClass()) { return false; }
        // Two rows with the same id are equal whatever their data; with different ids the result
        // falls to IEntity's equals.
        if (((CollectData) o).getId() == getId()) { return true; }
        return super.equals(o);
    }

    public String getDataMap() {
        return dataMap;
    }

    public int getDataType() {
        return dataType;
    }

    public int getId() {
        return id;
    }

    @Override
    public int hashCode() {
        // The int and String operands join into one string before hashing, e.g. id 5, dataMap "{}"
        // and dataType 2 give "5{}2".
        return Hash.generateHashCode(id + dataMap + dataType);
    }

    public void setDataMap(String dataMap) {
        this.dataMap = dataMap;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public int type() {
        return dataType;
    }
}
