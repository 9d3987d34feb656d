package com.galvafen.sdk.common.database.entity;

/**
 * Base of every row stored through SQLiteDatabaseHolder: the subclass carries @Entity, one
 * int @PrimaryKey field, @ColumnInfo fields and a no-argument constructor.
 */
public abstract class IEntity {
}
