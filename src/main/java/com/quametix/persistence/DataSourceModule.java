package com.quametix.persistence;

/**
 * The part of the application a block of database work belongs to.
 */
public enum DataSourceModule {
    ADMIN, APP, JOBS
}
