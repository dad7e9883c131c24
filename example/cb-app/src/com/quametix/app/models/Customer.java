package com.quametix.app.models;

import com.quametix.app.models.base.CustomerBase;

/**
 * The model of the table customers: written once by ModelGenerator -db-models, then the application's
 * to extend.
 */
public class Customer extends CustomerBase {
}
