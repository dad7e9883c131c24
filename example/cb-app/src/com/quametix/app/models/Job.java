package com.quametix.app.models;

import com.quametix.app.models.base.JobBase;

/**
 * The model of the table jobs: written once by ModelGenerator -db-models, then the application's
 * to extend.
 */
public class Job extends JobBase {
}
