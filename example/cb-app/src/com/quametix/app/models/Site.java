package com.quametix.app.models;

import com.quametix.app.models.base.SiteBase;

/**
 * The model of the table sites: written once by ModelGenerator -db-models, then the application's
 * to extend.
 */
public class Site extends SiteBase {
}
