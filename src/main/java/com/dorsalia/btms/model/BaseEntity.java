/*
 * Serializable base for the Gson model classes, carrying no fields itself.
 */
package com.dorsalia.btms.model;

import java.io.Serializable;

public class BaseEntity implements Serializable {
}
