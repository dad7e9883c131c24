package com.quametix.app.models;

import com.quametix.app.models.base.LeadBase;

/**
 * The model of the table leads: written once by ModelGenerator -db-models, then the application's
 * to extend.
 */
public class Lead extends LeadBase {
}
