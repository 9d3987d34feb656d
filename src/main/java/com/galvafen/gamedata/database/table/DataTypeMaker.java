/*
 * Marks an entity as carrying an integer type code.
 */
package com.galvafen.gamedata.database.table;

public interface DataTypeMaker {

    int type();
}
