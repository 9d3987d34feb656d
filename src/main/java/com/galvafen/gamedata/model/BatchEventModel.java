package com.galvafen.gamedata.model;

/**
 * A batch event: its type and the business object (usually JSON text); its fields are stored as
 * the record's map.
 */
public class BatchEventModel {

    private String type;
    private String businessObject;

    public BatchEventModel(String type, String businessObject) {
        this.type = type;
        this.businessObject = businessObject;
    }

    public String getType() {
        return type;
    }

    public String getBusinessObject() {
        return businessObject;
    }
}
